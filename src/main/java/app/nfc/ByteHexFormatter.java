/*
 * A Function1 chosen by mode. Mode 0 formats a Byte as two uppercase hex digits for
 * NfcTagReader's UIDs. Other modes return the Element only if it is a MatchedElement, else null.
 */
package app.nfc;

import elements.Element;

import kotlin.jvm.functions.Function1;

import matching.MatchedElement;

public final class ByteHexFormatter implements Function1 {
    public final int mode;

    public ByteHexFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                Byte b = (Byte)obj;
                // %02X on a Byte treats negative values as unsigned, so (byte) -1 gives "FF" and
                // 10 gives "0A".
                return String.format("%02X", b);
            }
            default: {
                Element element = (Element)obj;
                if (element instanceof MatchedElement) {
                    return element;
                }
                return null;
            }
        }
    }
}
