/*
 * Uploads locally gathered game progress to the server. On a "success" reply it overwrites the
 * shared CoreConstants.GANG_INFO stats with the server's values. The request XML comes from
 * XMLSyncRequestBuilder, is posted through ConnectionManager and is parsed by XMLResponseParser.
 * The result is reported through the return value and the shared CoreConstants.IS_SYNC_FAIL flag.
 */
package com.melviren.roleplayinggame.bl;

import android.util.Log;

import com.melviren.roleplayinggame.bo.SyncResponseInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.HashMap;

public class Sync {

    /**
     * Holds the server's status from the last parsed reply. It is replaced by the reason text when
     * the status is not "success".
     */
    private static String responseMsg = "";
    /**
     * Becomes true after a successful sync; nothing in this class sets it back to false.
     */
    private static boolean isSync = false;

    /**
     * Static and synchronized, so concurrent callers run one sync at a time. Returns true only
     * when the reply parses and its status is "success". IS_SYNC_FAIL becomes true only when no
     * response text came back. A parse failure, a null parse result or a non-success status all
     * return false with the flag still false.
     */
    public synchronized static boolean syncDataToServer(String action, String deviceId) {
        String server_response = "";
        boolean status = false;
        CoreConstants.IS_SYNC_FAIL = false;
        // When CHOORI is set, no request is sent and the method returns false.
        if (!CoreConstants.CHOORI) {

            SyncResponseInfo syncResponse = new SyncResponseInfo();
            HashMap<String, String> params = new HashMap<String, String>();
            String syncRequest = XMLSyncRequestBuilder.xmlGenerator(false);

            params.put("syncRequestXML", syncRequest);
            params.put("imeiNumber", deviceId);

            // A GWException leaves server_response empty, which the check below treats as a failed
            // sync.
            try {
                server_response = ConnectionManager.sendRequest(action, params);
            } catch (GWException e) {
                e.printStackTrace();
            }

            if (!server_response.equals("")) {
                try {

                    CoreConstants.IS_SYNC_FAIL = false;
                    syncResponse = XMLResponseParser.getSyncResponse(server_response);
                    Log.d("SYNC RESPONCE", "" + syncResponse);


                    if (syncResponse != null) {
                        responseMsg = syncResponse.getStatus();
                        if (responseMsg.equals("success")) {
                            CoreConstants.GANG_INFO.setCashInHand(syncResponse.getCashInHand());
                            CoreConstants.GANG_INFO.setFightsLost(syncResponse.getFightsLost());
                            CoreConstants.GANG_INFO.setFightsWon(syncResponse.getFightsWon());
                            CoreConstants.GANG_INFO.setKillCount(syncResponse.getKillCount());
                            CoreConstants.GANG_INFO.setDeathCount(syncResponse.getDeathCount());
                            CoreConstants.GANG_INFO.setIncome(syncResponse.getIncome());
                            CoreConstants.GANG_INFO.setUpkeep(syncResponse.getUpkeep());
                            CoreConstants.GANG_INFO.setSkillPoints(syncResponse.getSkillPoints());
                            CoreConstants.GANG_INFO.setExperiencePoints(syncResponse.getExperiencePoints());
                            // Energy, health and stamina are taken from the server only for the
                            // WORLD_WAR game; other games keep their local values.
                            if (CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)) {
                                CoreConstants.GANG_INFO.setCurrentEnergy(syncResponse.getCurrentEnergy());
                                CoreConstants.GANG_INFO.setCurrentHealth(syncResponse.getCurrentHealth());
                                CoreConstants.GANG_INFO.setCurrentStamina(syncResponse.getCurrentStamina());
                            }
                            isSync = true;
                            status = true;
                        } else {
                            responseMsg = syncResponse.getReason();
                        }
                    }
                } catch (GWException e) {

                }
            } else {
                CoreConstants.IS_SYNC_FAIL = true;
            }
        }
        return status;
    }
}
