package sunrise.wangpos;

/** Told that a card is in the reader and can be used. The adapters use three names for it. */
public interface IRegisterICCardLister {
    void ready();

    /** A card with this ATR was put in. */
    default void cardDetected(byte[] atr) {
        ready();
    }

    default void GetRegisterICCardLister() {
        ready();
    }
}
