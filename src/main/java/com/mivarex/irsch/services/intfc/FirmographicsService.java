/*
 * Fetches firmographics data for a duns value in the asked version type. Checked IOException and
 * InterruptedException pass straight to the caller.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.firmographics.FirmographicsDataResponse;
import com.mivarex.irsch.common.constants.FirmographicsVersionType;

import java.io.IOException;

public interface FirmographicsService {

    FirmographicsDataResponse getFirmographicsData(String duns, FirmographicsVersionType versionType)
            throws IOException, InterruptedException;
}
