// Stand-in for part of Play services (not served by any registry): only the members the app's code calls.
package com.google.android.gms.dynamic;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Reaches the creator object of a class that Play services serves to apps. The class is looked up
 * among the app's own classes; an app that carries no such class gets zza.
 */
public abstract class zzg {
    private final String className;

    protected zzg(String className) {
        this.className = className;
    }

    protected abstract Object getRemoteCreator(IBinder binder);

    protected final Object getRemoteCreatorInstance(Context context) throws zza {
        try {
            // A new creator is loaded on every call in this stub; Play services' zzg keeps the
            // first creator it gets and reuses it.
            Object creator = context.getClassLoader().loadClass(className).newInstance();
            if (!(creator instanceof IInterface)) {
                throw new zza("Not a creator: " + className);
            }
            return getRemoteCreator(((IInterface) creator).asBinder());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new zza("Could not load creator class: " + className, e);
        }
    }

    public static class zza extends Exception {
        public zza(String message) {
            super(message);
        }

        public zza(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
