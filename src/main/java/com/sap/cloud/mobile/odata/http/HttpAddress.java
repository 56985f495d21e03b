/*
 * Splits a URL string into scheme, authority, path, query and fragment, and resolves a relative
 * address against a base one. Parsing cuts from the right: first the fragment after "#", then the
 * query after "?", then the scheme before ":", then the authority after "//". Resolving copies or
 * merges these parts from the two addresses, then collapses "." and ".." path segments. The
 * setters change parts in place, and toString joins them again, adding each separator only for a
 * part that is not null.
 */
package com.sap.cloud.mobile.odata.http;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A URL split into scheme, authority, path, query and fragment (RFC 3986), resolvable against a
 * base.
 */
public class HttpAddress {
    /**
     * Text that starts with a letter, then letters, digits, "+", "." or "-", then ":"; (?s) lets
     * the rest hold line breaks. For example "https:x" matches but "1a:x" does not.
     */
    private static final Pattern SCHEME = Pattern.compile("(?s)^[A-Za-z][A-Za-z0-9+.-]*:.*");

    private String scheme_;
    private String authority_;
    private String path_ = "";
    private String query_;
    private String fragment_;

    public static HttpAddress parse(String text) {
        return parse(text, false);
    }

    /**
     * With isBase, the path is taken as a folder: it gets a trailing "/" so that relative
     * addresses resolve inside it.
     */
    public static HttpAddress parse(String text, boolean isBase) {
        HttpAddress address = new HttpAddress();
        String rest = text;
        // The fragment is cut off before the query is looked for, so a "?" inside the fragment
        // stays there: "a?b#c?d" gives query "b" and fragment "c?d".
        int hash = rest.indexOf('#');
        if (hash != -1) {
            address.fragment_ = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        int question = rest.indexOf('?');
        if (question != -1) {
            address.query_ = rest.substring(question + 1);
            rest = rest.substring(0, question);
        }
        if (isAbsolute(rest)) {
            int colon = rest.indexOf(':');
            address.scheme_ = rest.substring(0, colon);
            rest = rest.substring(colon + 1);
        }
        // The authority runs from after "//" up to the next "/" or the end, port included:
        // "//host:8080/svc" gives authority "host:8080" and path "/svc".
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            if (slash == -1) {
                slash = rest.length();
            }
            address.authority_ = rest.substring(2, slash);
            rest = rest.substring(slash);
        }
        // For a base, "/svc" becomes "/svc/", so that a relative "Orders" later resolves to
        // "/svc/Orders" and not "/Orders".
        address.path_ = isBase && !rest.endsWith("/") ? rest + "/" : rest;
        return address;
    }

    public static boolean isAbsolute(String url) {
        return SCHEME.matcher(url).matches();
    }

    public static boolean isRelative(String url) {
        return !isAbsolute(url);
    }

    /**
     * This address resolved against base.
     */
    public HttpAddress relativeTo(HttpAddress base) {
        HttpAddress target = new HttpAddress();
        target.fragment_ = fragment_;
        target.query_ = query_;
        target.scheme_ = scheme_ != null ? scheme_ : base.scheme_;
        // An address with its own scheme or authority keeps its own path. Otherwise the base
        // authority is used; an empty path also takes the base path and, when this address has no
        // query, the base query.
        if (scheme_ != null || authority_ != null) {
            target.authority_ = authority_;
            target.path_ = removeDots(path_);
        } else {
            target.authority_ = base.authority_;
            if (path_.length() == 0) {
                target.path_ = base.path_;
                target.query_ = query_ != null ? query_ : base.query_;
            } else if (path_.startsWith("/")) {
                target.path_ = removeDots(path_);
            } else {
                // Merging keeps the base path up to and including its last "/": base "/svc/Orders"
                // with "Items" gives "/svc/Items". A base path with no "/" gives lastIndexOf -1,
                // so the prefix is empty.
                target.path_ = removeDots(base.path_.substring(0, base.path_.lastIndexOf('/') + 1) + path_);
            }
        }
        return target;
    }

    private static String removeDots(String path) {
        // The limit -1 keeps trailing empty segments, so a trailing "/" survives. The leading ""
        // of a path starting with "/" is never removed, because of the size check: "/a/b/../c"
        // gives "/a/c", and "/a/.." gives "/a/", since a final dot segment adds an empty segment.
        String[] segments = path.split("/", -1);
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.equals(".") || segment.equals("..")) {
                if (segment.equals("..") && result.size() > 1) {
                    result.remove(result.size() - 1);
                }
                if (i == segments.length - 1) {
                    result.add("");
                }
            } else {
                result.add(segment);
            }
        }
        return String.join("/", result);
    }

    public String getPath() {
        return path_;
    }

    public String schemeAndAuthority() {
        return scheme_ + "://" + authority_;
    }

    public void setPath(String value) {
        path_ = value;
    }

    public void setQuery(String value) {
        query_ = value;
    }

    public void setFragment(String value) {
        fragment_ = value;
    }

    public String toString() {
        StringBuilder text = new StringBuilder();
        if (scheme_ != null) {
            text.append(scheme_).append(':');
        }
        if (authority_ != null) {
            text.append("//").append(authority_);
            // A "/" is put between authority and path when the path lacks one: authority "h" with
            // path "x" prints "//h/x".
            if (path_.length() != 0 && !path_.startsWith("/")) {
                text.append('/');
            }
        }
        text.append(path_);
        if (query_ != null) {
            text.append('?').append(query_);
        }
        if (fragment_ != null) {
            text.append('#').append(fragment_);
        }
        return text.toString();
    }
}
