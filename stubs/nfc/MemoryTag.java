/*
 * Stand-in for an NFC tag, a device that is not here. It builds an android.nfc.Tag from a UID and
 * the techs added to it (NfcA with a SAK, MifareClassic, Ndef or NdefFormatable), served by an
 * in-memory INfcTag: ndefRead returns the stored message, ndefWrite stores one, and every I/O
 * fails while failing is set. Robolectric's connect() marks no tech as connected, so build()
 * marks the Ndef or NdefFormatable tech itself.
 */
package nfc;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class MemoryTag implements InvocationHandler {
    public NdefMessage message;
    public boolean failing;
    private final List<Integer> techs = new ArrayList<>();
    private final List<Bundle> extras = new ArrayList<>();
    private int connectedTech = -1;

    public MemoryTag nfcA(int sak) {
        Bundle bundle = new Bundle();
        bundle.putShort(NfcA.EXTRA_SAK, (short)sak);
        return with(TagTechnology.NFC_A, bundle);
    }

    public MemoryTag mifareClassic() {
        return with(TagTechnology.MIFARE_CLASSIC, new Bundle());
    }

    // A cached message is also handed over with the tag, as Android does for one read at discovery.
    public MemoryTag ndef(NdefMessage message, int maxSize, boolean writable, boolean cached) {
        this.message = message;
        this.connectedTech = TagTechnology.NDEF;
        Bundle bundle = new Bundle();
        bundle.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        bundle.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        bundle.putParcelable(Ndef.EXTRA_NDEF_MSG, cached ? message : null);
        return with(TagTechnology.NDEF, bundle);
    }

    public MemoryTag formatable() {
        this.connectedTech = TagTechnology.NDEF_FORMATABLE;
        return with(TagTechnology.NDEF_FORMATABLE, new Bundle());
    }

    public Tag build(byte[] id) {
        int[] codes = this.techs.stream().mapToInt(Integer::intValue).toArray();
        INfcTag service = (INfcTag)Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, this);
        Tag tag = new Tag(id, codes, this.extras.toArray(new Bundle[0]), 1, 0L, service);
        tag.setConnectedTechnology(this.connectedTech);
        return tag;
    }

    private MemoryTag with(int tech, Bundle bundle) {
        this.techs.add(tech);
        this.extras.add(bundle);
        return this;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "ndefRead":
                return this.failing ? null : this.message;
            case "ndefWrite":
                if (!this.failing) this.message = (NdefMessage)args[1];
                return this.failing ? ErrorCodes.ERROR_IO : ErrorCodes.SUCCESS;
            case "formatNdef":
                return this.failing ? ErrorCodes.ERROR_IO : ErrorCodes.SUCCESS;
            case "isPresent":
                return !this.failing;
            case "isNdef":
            case "isTagUpToDate":
                return true;
            default:
                // resetTimeouts and asBinder, which need no answer
                return null;
        }
    }
}
