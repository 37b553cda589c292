-- iResearch schema (PostgreSQL) and its reference rows. Safe to run again.

CREATE TABLE IF NOT EXISTS rsch_usr (
    rsch_usr_id     serial PRIMARY KEY,
    login_key       varchar(255) NOT NULL UNIQUE,
    email           varchar(255),
    first_nme       varchar(100),
    last_nme        varchar(100),
    company_nme     varchar(255),
    created_dt      timestamptz NOT NULL DEFAULT now()
);

CREATE TABLE IF NOT EXISTS login_session (
    login_session_id serial PRIMARY KEY,
    rsch_usr_id      integer NOT NULL REFERENCES rsch_usr,
    session_token    varchar(255),
    user_type        varchar(20),
    login_dt         timestamptz NOT NULL DEFAULT now(),
    last_activity_dt timestamptz NOT NULL DEFAULT now(),
    logoff_dt        timestamptz,
    reqs_hdr_obj     text,
    auth_prin_id_obj text,
    one_login_jwt_obj text
);

-- local_admin_ind 1: the user administers the team as well as working in it
CREATE TABLE IF NOT EXISTS team_member (
    rsch_usr_id     integer NOT NULL REFERENCES rsch_usr,
    rsch_team_id    integer NOT NULL,
    local_admin_ind smallint NOT NULL DEFAULT 0,
    PRIMARY KEY (rsch_usr_id, rsch_team_id)
);

CREATE TABLE IF NOT EXISTS submitter_team (
    submitter_team_id integer NOT NULL,
    rsch_usr_id       integer NOT NULL REFERENCES rsch_usr,
    PRIMARY KEY (submitter_team_id, rsch_usr_id)
);

-- e.g. a country or team group of the login token (parent) and a country code or team id (child)
CREATE TABLE IF NOT EXISTS rsch_ref_data (
    parent_value varchar(100) NOT NULL,
    child_value  varchar(100) NOT NULL,
    PRIMARY KEY (parent_value, child_value)
);

-- country to research team; '*' is the fallback
CREATE TABLE IF NOT EXISTS routing_rule (
    ctry_cd      varchar(3) PRIMARY KEY,
    rsch_team_id integer NOT NULL
);

-- days a case of the country has before it is due; '*' is the fallback
CREATE TABLE IF NOT EXISTS ctry_due_dt (
    ctry_cd  varchar(3) PRIMARY KEY,
    due_days integer NOT NULL
);

CREATE TABLE IF NOT EXISTS rsch_reqs (
    rsch_reqs_id       serial PRIMARY KEY,
    rsch_usr_id        integer NOT NULL REFERENCES rsch_usr,
    batch_reqs_id      varchar(100),
    reqs_own_key       varchar(255),
    cust_ref_nme       varchar(255),
    reqs_ext_status_cd integer NOT NULL,
    reviewed_ind       boolean NOT NULL DEFAULT false,
    orig_reqs_obj      text,
    created_dt         timestamptz NOT NULL DEFAULT now(),
    closed_dt          timestamptz,
    UNIQUE (rsch_usr_id, reqs_own_key)
);

CREATE TABLE IF NOT EXISTS subj_rsch (
    subj_rsch_id           serial PRIMARY KEY,
    rsch_reqs_id           integer NOT NULL REFERENCES rsch_reqs,
    duns                   varchar(20) NOT NULL,
    subj_nme               varchar(255),
    ctry_cd                varchar(3) NOT NULL,
    curr_rsch_usr_id       integer REFERENCES rsch_usr,
    curr_rsch_team_id      integer,
    rsch_int_status_cd     integer NOT NULL,
    rsch_int_sub_status_cd integer,
    due_dt                 timestamptz,
    closed_dt              timestamptz,
    challenge_dt           timestamptz,
    rsch_results           text,
    bdrs_reqs_dt           timestamptz,
    bdrs_result_cd         integer,
    created_dt             timestamptz NOT NULL DEFAULT now()
);

CREATE TABLE IF NOT EXISTS subj_rsch_type (
    subj_rsch_id integer NOT NULL REFERENCES subj_rsch,
    rsch_type_cd integer NOT NULL,
    PRIMARY KEY (subj_rsch_id, rsch_type_cd)
);

CREATE TABLE IF NOT EXISTS rsch_comment (
    rsch_comment_id serial PRIMARY KEY,
    rsch_reqs_id    integer NOT NULL REFERENCES rsch_reqs,
    rsch_usr_id     integer NOT NULL REFERENCES rsch_usr,
    comment_txt     text NOT NULL,
    created_dt      timestamptz NOT NULL DEFAULT now()
);

-- teams: 1 US, 2 EMEA, 3 APAC
INSERT INTO routing_rule (ctry_cd, rsch_team_id) VALUES
    ('US', 1), ('CA', 1), ('MX', 1),
    ('GB', 2), ('DE', 2), ('FR', 2),
    ('JP', 3), ('IN', 3), ('AU', 3),
    ('*', 1)
ON CONFLICT DO NOTHING;

INSERT INTO ctry_due_dt (ctry_cd, due_days) VALUES
    ('US', 3), ('CA', 5), ('GB', 7), ('DE', 7), ('JP', 14),
    ('*', 10)
ON CONFLICT DO NOTHING;
