package com.pos.sdk.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the POS terminal's card reader service (IC slot, contactless field, magnetic head).
 * A card is put in with {@link #present(Card)} (the user inserting, tapping or swiping it); detection events
 * reach the registered listeners on the main looper, as the device's callbacks would, and APDUs go to that card.
 */
public class PosCardManager {
    public static final int SUCCESS = 0;
    public static final int CARD_MAG = 1, CARD_IC = 2, CARD_PICC = 3;
    public static final String KEY_RESULT = "result", KEY_CARD_TYPE = "cardType";
    public static final int EVENT_PICC_CARD_IN = 1, EVENT_PICC_CARD_OUT = 2;

    /** Card events, in either of the SDK's two listener shapes: one method per event, or onEvent(code, extras). */
    public interface EventListener {
        default void onTimeout() {
        }

        default void onSwiped(Bundle bundle) {
        }

        default void onError(int errCode) {
        }

        default void onInsert() {
        }

        default void onTap() {
        }

        default void onRemove() {
        }

        default void onEvent(int event, Bundle bundle) {
        }
    }

    /** What the stand-in reader talks to: a card of one of the CARD_ types. */
    public interface Card {
        int getType();

        byte[] getAtr();

        /** One command APDU in, the response data followed by SW1 SW2 out. */
        byte[] exchange(byte[] apdu);
    }

    private static PosCardManager instance;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler events = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> {
        detecting = false;
        for (EventListener l : listeners) l.onTimeout();
    };
    private Card card;
    private boolean open, detecting, picc, powered;

    public static synchronized PosCardManager getDefault() {
        if (instance == null) instance = new PosCardManager();
        return instance;
    }

    public int open(int mode, Bundle bundle) {
        open = true;
        return 0;
    }

    public int close() {
        open = detecting = powered = false;
        events.removeCallbacks(timeout);
        return 0;
    }

    public void registerListener(EventListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void unregisterListener(EventListener l) {
        listeners.remove(l);
    }

    public int detectCard(Bundle bundle, int timeoutMillis) {
        if (!open) return -1;
        picc = bundle != null && bundle.getInt("picccard-mode", 0) == 1;
        detecting = true;
        events.postDelayed(timeout, timeoutMillis);
        if (card != null) found();
        return 0;
    }

    /** Stand-in input: a card enters the slot, the field or the magnetic head. */
    public void present(Card c) {
        card = c;
        if (detecting) found();
    }

    /** Stand-in input: the card is taken away. */
    public void remove() {
        card = null;
        powered = false;
        events.post(() -> {
            for (EventListener l : listeners) {
                l.onRemove();
                l.onEvent(EVENT_PICC_CARD_OUT, new Bundle());
            }
        });
    }

    private void found() {
        if (card.getType() == CARD_PICC && !picc) return;
        detecting = false;
        events.removeCallbacks(timeout);
        final int type = card.getType();
        powered = type == CARD_PICC; // a contactless card is activated by the field
        events.post(() -> {
            for (EventListener l : listeners) {
                if (type == CARD_IC) l.onInsert();
                else if (type == CARD_PICC) {
                    l.onTap();
                    l.onEvent(EVENT_PICC_CARD_IN, new Bundle());
                }
                else {
                    Bundle b = new Bundle();
                    b.putInt(KEY_RESULT, SUCCESS);
                    b.putInt(KEY_CARD_TYPE, CARD_MAG);
                    l.onSwiped(b);
                }
            }
        });
    }

    public int powerUpICCard(int slot, PosByteArray atr) {
        if (card == null || card.getType() == CARD_MAG) return -1;
        powered = true;
        byte[] a = card.getAtr();
        atr.set(a, 0, a.length);
        return 0;
    }

    /** Resets (powers on) the card in the field or the slot: 0 done, -1 no card. */
    public int resetCard() {
        if (card == null || card.getType() == CARD_MAG) return -1;
        powered = true;
        return 0;
    }

    /** Powers the card down (it stays where it is). */
    public int removeCard(Bundle bundle) {
        powered = false;
        return 0;
    }

    public int powerDownICCard(int slot) {
        powered = false;
        return 0;
    }

    public int transmitApduToCard(byte[] apdu, int len, PosByteArray data, PosByteArray sw) {
        if (card == null || !powered) return -1;
        byte[] r = card.exchange(Arrays.copyOf(apdu, len));
        data.set(r, 0, r.length - 2);
        sw.set(r, r.length - 2, 2);
        return 0;
    }

    public int SidCardTransmitCmd(byte[] cmd, PosByteArray out) {
        if (card == null || !powered || cmd == null) return -1;
        byte[] r = card.exchange(cmd);
        out.set(r, 0, r.length);
        return 0;
    }

    public int getVersion(PosByteArray version) {
        byte[] v = "POS-SDK stand-in 1.0".getBytes();
        System.arraycopy(v, 0, version.buffer, 0, Math.min(v.length, version.buffer.length));
        version.len = v.length;
        return 0;
    }
}
