// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A request URL taken apart: the resource path's segments and the query options. Also reads the
 * options $filter (comparisons eq ne gt ge lt le of a property with a literal, and/or/not,
 * parentheses, substringof, startswith, endswith) and $orderby over the store's entities.
 */
final class Query {
    final List<String> segments = new ArrayList<>();
    final Map<String, String> options = new LinkedHashMap<>();

    Query(String url) {
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        path = decode(path.startsWith("/") ? path.substring(1) : path);
        int depth = 0;
        boolean quoted = false;
        StringBuilder segment = new StringBuilder();
        for (char c : path.toCharArray()) {
            quoted ^= c == '\'';
            depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == '/' && depth == 0 && !quoted) {
                segments.add(segment.toString());
                segment.setLength(0);
            } else {
                segment.append(c);
            }
        }
        segments.add(segment.toString());
        for (String option : q < 0 ? new String[0] : url.substring(q + 1).split("&")) {
            int eq = option.indexOf('=');
            if (eq > 0) {
                options.put(decode(option.substring(0, eq)), decode(option.substring(eq + 1)));
            }
        }
    }

    /**
     * The URL with its path and options decoded, the options in order of name.
     */
    String normalized() {
        return String.join("/", segments) + new java.util.TreeMap<>(options);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * "Name(...)" as {"Name", "..."}, "Name" as {"Name", null}.
     */
    static String[] split(String segment) {
        int open = segment.indexOf('(');
        if (open < 0 || !segment.endsWith(")")) {
            return new String[] {segment, null};
        }
        return new String[] {segment.substring(0, open), segment.substring(open + 1, segment.length() - 1)};
    }

    /**
     * The key predicate's values, by key property name ("(1)" names the only key property).
     */
    static Map<String, String> keyValues(String predicate, EntityType type) {
        Map<String, String> key = new LinkedHashMap<>();
        for (String part : tokens(predicate, ',')) {
            java.util.regex.Matcher named = java.util.regex.Pattern.compile("\\s*([A-Za-z_]\\w*)\\s*=(.*)").matcher(part);
            if (named.matches()) {
                key.put(named.group(1), named.group(2).trim());
            } else {
                key.put(type.keys.isEmpty() ? "" : type.keys.get(0), part.trim());
            }
        }
        return key;
    }

    private static List<String> tokens(String text, char separator) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            quoted ^= text.charAt(i) == '\'';
            if (text.charAt(i) == separator && !quoted) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * The entity's value of a property path ("Name", or "Address/City" through complex values)
     * and the path's EDM type.
     */
    static Object[] value(TypeInstance entity, StructuralType type, String path) {
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            ComplexTypeProperty p = type.getComplexTypeProperty(names[i]);
            StoreInfo.check(p != null, ErrorCode.PROPERTY_NOT_FOUND_FULL_TYPE, names[i], type.getQualifiedName());
            type = p.getComplexType();
            entity = entity == null ? null : entity.complex.get(names[i]);
        }
        Property p = type.getProperty(names[names.length - 1]);
        StoreInfo.check(p != null, ErrorCode.PROPERTY_NOT_FOUND_FULL_TYPE, names[names.length - 1], type.getQualifiedName());
        Value v = entity == null ? null : entity.values.get(p.getName());
        return new Object[] {v == null ? null : v.data, p.getType()};
    }

    static Comparator<EntityTypeInstance> orderBy(String option, EntityType type) {
        Comparator<EntityTypeInstance> order = (a, b) -> 0;
        for (String item : option.split(",")) {
            String[] words = item.trim().split("\\s+");
            Comparator<EntityTypeInstance> by = (a, b) -> {
                Object[] x = value(a, type, words[0]);
                return Schema.compare(x[0], value(b, type, words[0])[0], (EdmType) x[1]);
            };
            order = order.thenComparing(words.length > 1 && words[1].equals("desc") ? by.reversed() : by);
        }
        return order;
    }

    // $filter: a small recursive descent parser over the tokens of the expression.

    private List<String> filter;
    private int at;
    private EntityType filterType;

    Predicate<EntityTypeInstance> filter(String text, EntityType type) {
        filter = new ArrayList<>();
        filterType = type;
        at = 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*([A-Za-z]*'(?:[^']|'')*'|[(),]|[^\\s(),']+)").matcher(text);
        while (m.find()) {
            filter.add(m.group(1));
        }
        Predicate<EntityTypeInstance> result = or();
        StoreInfo.check(at == filter.size(), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        return result;
    }

    private String next() {
        StoreInfo.check(at < filter.size(), ErrorCode.UNEXPECTED_EOI);
        return filter.get(at++);
    }

    private boolean take(String token) {
        if (at < filter.size() && filter.get(at).equals(token)) {
            at++;
            return true;
        }
        return false;
    }

    private Predicate<EntityTypeInstance> or() {
        Predicate<EntityTypeInstance> left = and();
        while (take("or")) {
            left = left.or(and());
        }
        return left;
    }

    private Predicate<EntityTypeInstance> and() {
        Predicate<EntityTypeInstance> left = unary();
        while (take("and")) {
            left = left.and(unary());
        }
        return left;
    }

    private Predicate<EntityTypeInstance> unary() {
        if (take("not")) {
            return unary().negate();
        }
        if (take("(")) {
            Predicate<EntityTypeInstance> inner = or();
            StoreInfo.check(take(")"), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            return inner;
        }
        String first = next();
        if (take("(")) {
            String a = next();
            StoreInfo.check(take(","), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            String b = next();
            StoreInfo.check(take(")"), ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            String property = first.equals("substringof") ? b : a;
            String text = (String) Schema.fromLiteral(first.equals("substringof") ? a : b, EdmType.STRING);
            Predicate<EntityTypeInstance> test;
            switch (first) {
                case "substringof": case "contains": test = e -> text(e, property).contains(text); break;
                case "startswith": test = e -> text(e, property).startsWith(text); break;
                case "endswith": test = e -> text(e, property).endsWith(text); break;
                default: throw new StoreException(ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
            }
            if (take("eq")) {
                return next().equals("true") ? test : test.negate();
            }
            return test;
        }
        String operator = next();
        EdmType type = (EdmType) value(null, filterType, first)[1];
        Object literal = Schema.fromLiteral(next(), type);
        switch (operator) {
            case "eq": return e -> Schema.compare(value(e, filterType, first)[0], literal, type) == 0;
            case "ne": return e -> Schema.compare(value(e, filterType, first)[0], literal, type) != 0;
            case "gt": return e -> literal != null && Schema.compare(value(e, filterType, first)[0], literal, type) > 0;
            case "ge": return e -> literal != null && Schema.compare(value(e, filterType, first)[0], literal, type) >= 0;
            case "lt": return e -> value(e, filterType, first)[0] != null && Schema.compare(value(e, filterType, first)[0], literal, type) < 0;
            case "le": return e -> value(e, filterType, first)[0] != null && Schema.compare(value(e, filterType, first)[0], literal, type) <= 0;
            default: throw new StoreException(ErrorCode.REQUEST_TYPE_NOT_SUPPORTED);
        }
    }

    private String text(EntityTypeInstance e, String property) {
        Object value = value(e, filterType, property)[0];
        return value == null ? "" : String.valueOf(value);
    }
}
