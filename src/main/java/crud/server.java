/*
 * Serves as the Java entry class for the Clojure namespace crud.server. The static initializer
 * loads that namespace, and then main, equals, toString, hashCode and clone each look up a
 * matching function through a Var and call it. If a Var is unbound or holds nil, the Object
 * behaviour is used instead, except in main, which throws.
 */
package crud;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class server {
    private static final Var mainVar =
        Var.internPrivate("crud.server", "-main");
    private static final Var equalsVar =
        Var.internPrivate("crud.server", "-equals");
    private static final Var toStringVar =
        Var.internPrivate("crud.server", "-toString");
    private static final Var hashCodeVar =
        Var.internPrivate("crud.server", "-hashCode");
    private static final Var cloneVar =
        Var.internPrivate("crud.server", "-clone");

    static {
        try {
            // Loading the namespace here binds the Vars before any method reads them.
            Util.loadWithClass("/crud/server", server.class);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean equals(Object other) {
        IFn f = null;
        if (equalsVar.isBound())
            f = (IFn) equalsVar.get();
        if (f != null)
            return (Boolean) f.invoke(this, other);
        return super.equals(other);
    }

    public String toString() {
        IFn f = null;
        if (toStringVar.isBound())
            f = (IFn) toStringVar.get();
        if (f != null)
            return (String) f.invoke(this);
        return super.toString();
    }

    public int hashCode() {
        IFn f = null;
        if (hashCodeVar.isBound())
            f = (IFn) hashCodeVar.get();
        if (f != null)
            return ((Number) f.invoke(this)).intValue();
        return super.hashCode();
    }

    public Object clone() {
        try {
            IFn f = null;
            if (cloneVar.isBound())
                f = (IFn) cloneVar.get();
            if (f != null)
                return f.invoke(this);
            // The class does not implement Cloneable, so this throws CloneNotSupportedException,
            // and rethrow passes it on undeclared.
            return super.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void main(String[] args) {
        IFn f = null;
        if (mainVar.isBound())
            f = (IFn) mainVar.get();
        if (f != null) {
            // RT.seq turns the array into the function's separate arguments, and an empty array
            // yields no arguments.
            f.applyTo(RT.seq(args));
            return;
        }
        throw new UnsupportedOperationException(
            "crud.server/-main not defined");
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable escapes unchanged, and the return type only lets
        // callers write throw rethrow(t).
        throw (T) thrown;
    }
}
