// Stand-in for the host platform's language: a locale id such as zh_CN.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public final class Lang {
    private final String id;

    private Lang(String id) {
        this.id = id;
    }

    /** The language of the current request. */
    public static Lang get() {
        return new Lang(RequestContext.get().getLang());
    }

    public static Lang defaultLang() {
        return new Lang("zh_CN");
    }

    @Override
    public String toString() {
        return id;
    }
}
