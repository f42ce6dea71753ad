/*
 * A thread-safe set of string signals tied to a name, which can be stored into and read back from
 * a Bundle so the flags survive state saving. The name picks the Bundle key, so sets with
 * different names stored in one Bundle stay apart.
 */
package se.solrovex.api.util;

import android.os.Bundle;

import org.apache.wicket.util.collections.ConcurrentHashSet;

public class SignalSet extends ConcurrentHashSet<String> {

    public static final String DEFAULT_SIGNAL_SET_NAME = "DEFAULT";

    private static final String EXTRA_NAME_FORMAT = SignalSet.class.getCanonicalName() + ".SIGNAL_SET_%s";

    private final String mSignalSetName;

    public SignalSet() {
        this(DEFAULT_SIGNAL_SET_NAME);
    }

    public SignalSet(String signalSetName) {
        this.mSignalSetName = signalSetName;
    }

    public final String getSignalSetName() {
        return mSignalSetName;
    }

    public void save(Bundle outState) {
        if (outState != null) {
            outState.putSerializable(String.format(EXTRA_NAME_FORMAT, mSignalSetName), this);
        }
    }

    public void restore(Bundle savedInstanceState) {
        // Clears first so the restored contents replace the current ones rather than merge with
        // them; a null Bundle or a missing entry leaves the set empty.
        clear();
        addAll(load(getSignalSetName(), savedInstanceState));
    }

    public static SignalSet load(String signalSetName, Bundle savedInstanceState) {
        SignalSet set = null;

        if (savedInstanceState != null) {
            set = (SignalSet) savedInstanceState.getSerializable(String.format(EXTRA_NAME_FORMAT, signalSetName));
        }

        return (set == null) ? new SignalSet(signalSetName) : set;
    }
}
