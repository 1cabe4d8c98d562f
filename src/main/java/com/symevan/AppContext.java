/*
 * Gathers the device's identity once at construction and combines it with the audio settings and
 * read/write state read live from a SwipeHandler, then posts them over https as form parameters to
 * a fixed path on the configured host and port. Both commitServer variants build the same
 * parameter names in the same order. The one-argument variant can also report a BLE connection
 * with zeroed audio values. Sending is best effort: failures are swallowed and the server's reply
 * is never used.
 */
package com.symevan;

import android.content.Context;

import com.symevan.utils.DeviceUtils;
import com.symevan.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class AppContext {
    /**
     * A null or empty host turns off every report in postToServer; host and port can be changed at
     * any time through the setters.
     */
    private String host = "203.0.113.10";
    private int port = 443;
    private SwipeHandler handler;
    private String mobileId = null;
    private String model = null;
    private String manufacturer = null;
    private String releaseVersion = null;

    /**
     * The device fields are read only here, so later changes come only from the setters.
     */
    public AppContext(Context context, SwipeHandler handler)
    {
        this.handler = handler;
        this.mobileId = DeviceUtils.getDeviceId(context);
        this.model = DeviceUtils.getModel();
        this.manufacturer = DeviceUtils.getManufacturer();
        this.releaseVersion = DeviceUtils.getReleaseVersion();
    }

    /**
     * Returns the server's reply, or null when the host is null or empty or when the request
     * throws any exception. Both callers ignore the value, so a failed report goes unnoticed.
     */
    private String postToServer(List<NameValuePair> params)
    {
        try {
            if ((this.host != null) && (!"".equals(this.host)))
                return NetUtils.getString("https", this.host, this.port, "/symevan/common/envapi.jsp", params);
            else
                return null;
        } catch (Exception e) {
        }
        return null;
    }

    public final void commitServer() {
        // Nothing is sent unless the handler can at least read or write. Every audio value
        // reported comes straight from the handler at call time.
        if (!this.handler.isWritable() && !this.handler.isReadable())
            return;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "senv"));
        params.add(new BasicNameValuePair("mobileId", this.mobileId));
        params.add(new BasicNameValuePair("model", this.model));
        params.add(new BasicNameValuePair("manufacturer", this.manufacturer));
        params.add(new BasicNameValuePair("releaseVersion", this.releaseVersion));
        params.add(new BasicNameValuePair("status", getStatus()));
        params.add(new BasicNameValuePair("powerFreq", Integer.toString(this.handler.getPowerFrequency())));
        params.add(new BasicNameValuePair("powerChannel", Integer.toString(this.handler.getPowerChannel())));
        params.add(new BasicNameValuePair("defaultSignal", Short.toString(this.handler.getDefaultCommandSignal())));
        params.add(new BasicNameValuePair("otherSignal", Short.toString(this.handler.getOtherCommandSignal())));
        params.add(new BasicNameValuePair("sampleRate", Integer.toString(this.handler.getSampleRate())));
        postToServer(params);
    }

    // type 2 reports a BLE connection without audio channel settings
    public final void commitServer(int type)
    {
        // Type 2 skips the read/write check. For example, with a handler that neither reads nor
        // writes, type 2 still posts, while type 0 returns here.
        if (!this.handler.isWritable() && !this.handler.isReadable() && (type != 2))
            return;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "senv"));
        params.add(new BasicNameValuePair("mobileId", this.mobileId));
        NameValuePair releaseVersionPair;
        NameValuePair sampleRatePair;
        if (type == 2)
        {
            // BLE reports mark the model and manufacturer with a leading "." and the release
            // version with "(BLE)". Other types mark "(R/W)" when writable, else "(R)", which can
            // only mean read-only because of the check above.
            params.add(new BasicNameValuePair("model", "."+this.model));
            params.add(new BasicNameValuePair("manufacturer", "."+this.manufacturer));
            releaseVersionPair = new BasicNameValuePair("releaseVersion", this.releaseVersion+"(BLE)");
        }
        else
        {
            params.add(new BasicNameValuePair("model", this.model));
            params.add(new BasicNameValuePair("manufacturer", this.manufacturer));
            if (this.handler.isWritable())
                releaseVersionPair = new BasicNameValuePair("releaseVersion", this.releaseVersion+"(R/W)");
            else
                releaseVersionPair = new BasicNameValuePair("releaseVersion", this.releaseVersion+"(R)");
        }

        params.add(releaseVersionPair);
        // getStatus still queries the handler, so on a BLE report the status string can hold
        // nonzero audio values while the separate parameters below are zero.
        params.add(new BasicNameValuePair("status", getStatus()));
        if (type == 2)
        {
            // On a BLE report every audio-channel parameter is sent as 0 instead of being read
            // from the handler.
            params.add(new BasicNameValuePair("powerFreq", Integer.toString(0)));
            params.add(new BasicNameValuePair("powerChannel", Integer.toString(0)));
            params.add(new BasicNameValuePair("defaultSignal", Short.toString((short)0)));
            params.add(new BasicNameValuePair("otherSignal", Short.toString((short)0)));
            sampleRatePair = new BasicNameValuePair("sampleRate", Integer.toString(0));
        }
        else
        {
            params.add(new BasicNameValuePair("powerFreq", Integer.toString(this.handler.getPowerFrequency())));
            params.add(new BasicNameValuePair("powerChannel", Integer.toString(this.handler.getPowerChannel())));
            params.add(new BasicNameValuePair("defaultSignal", Short.toString(this.handler.getDefaultCommandSignal())));
            params.add(new BasicNameValuePair("otherSignal", Short.toString(this.handler.getOtherCommandSignal())));
            sampleRatePair = new BasicNameValuePair("sampleRate", Integer.toString(this.handler.getSampleRate()));
        }
        params.add(sampleRatePair);
        postToServer(params);
    }

    public final String getHost() {
        return this.host;
    }

    public final String getManufacturer() {
        return this.manufacturer;
    }

    public final String getMobileId() {
        return this.mobileId;
    }

    public final String getModel() {
        return this.model;
    }

    public final int getPort() {
        return this.port;
    }

    public final String getReleaseVersion() {
        return this.releaseVersion;
    }

    /**
     * Builds nine comma-separated fields: model, manufacturer, release version, power frequency,
     * power channel, two command signals, sample rate, and a 1/0 readable flag. For example, with
     * model X, manufacturer Y, release 9, frequency 1000, channel 1, not writable, rate 44100 and
     * readable, the result is "X,Y,9,1000,1,0,0,44100,1". A null string field appears as "null".
     */
    public final String getStatus() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getModel());
        buffer.append(",");
        buffer.append(getManufacturer());
        buffer.append(",");
        buffer.append(getReleaseVersion());
        buffer.append(",");
        buffer.append(this.handler.getPowerFrequency());
        buffer.append(",");
        buffer.append(this.handler.getPowerChannel());
        if (this.handler.isWritable())
        {
            buffer.append(",");
            buffer.append(this.handler.getDefaultCommandSignal());
            buffer.append(",");
            buffer.append(this.handler.getOtherCommandSignal());
        }
        else
        {
            // When the handler is not writable, both signal fields are sent as 0 so the field
            // count stays at nine.
            buffer.append(",0");
            buffer.append(",0");
        }
        buffer.append(",");
        buffer.append(this.handler.getSampleRate());
        if (this.handler.isReadable())
            buffer.append(",1");
        else
            buffer.append(",0");
        return buffer.toString();
    }

    /**
     * Setting null or "" here stops all later posts without raising any error.
     */
    public final void setHost(String host)
    {
        this.host = host;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }
}
