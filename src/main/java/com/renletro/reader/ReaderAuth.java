package com.renletro.reader;

import com.renletro.message.ApduCommand;
import com.renletro.message.DataMessage;

/**
 * Authorisation before a read. The auth code of the companion app's service goes into the read's data; with
 * authorisation asked for and a management centre set, the centre is asked for a token for the account and
 * device (command 3). 0 = go ahead; otherwise the centre's RESULT, or -1 when it could not be asked.
 */
public enum ReaderAuth {
    INSTANCE;

    public int reqAuth(ManagerInfo info) {
        return requestAuth(info);
    }

    public int requestAuth(ManagerInfo info) {
        try {
            if (ReaderUtil.INSTANCE.authConfig != null)
                info.setAuthCode(ReaderUtil.INSTANCE.authConfig.getAuthCode());
        } catch (Exception e) {
            DebugLog2.warn("ReaderAuth", "auth code: " + e);
        }
        if (!info.authorise() || info.host() == null || info.host().isEmpty())
            return 0;
        try {
            DataMessage req = new DataMessage().put("ACCESS_ACCOUNT", info.accessAccount())
                    .put("ACCESS_PASSWORD", info.accessPassword()).put("DEVICE_SN", info.deviceSn())
                    .put("APP_ID", info.appid()).command((byte) 3);
            ApduCommand rsp = ReaderManagerService.getManager().send(req, info.host(), info.port());
            if (!(rsp instanceof DataMessage))
                return -1;
            int result = ((DataMessage) rsp).result();
            if (result == 0)
                info.token(String.valueOf(((DataMessage) rsp).get("TOKEN")));
            return result;
        } catch (Exception e) {
            DebugLog2.error("ReaderAuth", info.host() + ":" + info.port() + " " + e);
            return -1;
        }
    }
}
