package sunrise;

import com.renletro.reader.ReaderUtil;

/** Signs text: the SHA-1 (hex) of the key followed by the text. */
public class Signer {
    public String sign(String key, String data) {
        return ReaderUtil.sha1(key + data);
    }
}
