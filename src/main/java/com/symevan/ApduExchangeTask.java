package com.symevan;

import android.util.Log;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Carries the EMV kernel's APDUs to the card while a transaction runs: takes each command the kernel asks for,
 * sends it through the reader's APDU channel and hands the answer back. It was an inner class of
 * {@link EMVHandler} and needs the handler's private kernel calls and its {@code sendFlag}; it reaches them
 * by reflection.
 */
public class ApduExchangeTask implements Runnable {

    private final EMVHandler handler;

    public ApduExchangeTask(EMVHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Method next = EMVHandler.class.getDeclaredMethod("getApduCommand");
            Method result = EMVHandler.class.getDeclaredMethod("setApduResult", Apdu_Resp.class);
            Field sending = EMVHandler.class.getDeclaredField("sendFlag");
            next.setAccessible(true);
            result.setAccessible(true);
            sending.setAccessible(true);
            Settings settings = new Settings(handler);
            while (handler.isRunning()) {
                Apdu_Send command = (Apdu_Send) next.invoke(handler);
                if (command == null)
                    return;
                sending.setBoolean(handler, true);
                try {
                    String answer = settings.getDataWithAPDU(command.slot, command.command.replaceAll("..", "$0 ").trim());
                    result.invoke(handler, toResponse(answer));
                } finally {
                    sending.setBoolean(handler, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e("ApduExchangeTask", "APDU exchange stopped", e);
        }
    }

    /** Reader answer {@code LL data SW1 SW2}; anything else is no answer. */
    private static Apdu_Resp toResponse(String answer) {
        String hex = answer == null ? "" : answer.replace(" ", "");
        if (hex.length() < 6)
            return new Apdu_Resp("", 0);
        int length = Integer.parseInt(hex.substring(0, 2), 16);
        if (hex.length() < 2 + 2 * length + 4 || hex.startsWith(ResponseCodes.FAILED))
            return new Apdu_Resp("", 0);
        return new Apdu_Resp(hex.substring(2, 2 + 2 * length),
                Integer.parseInt(hex.substring(2 + 2 * length, 6 + 2 * length), 16));
    }
}
