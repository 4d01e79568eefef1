// Stand-in for the company's NBBT server: a JSON object record with typed reads.
package nbbt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every stored record is kept in the JSON shape the client reads, so it is sent back as it is. */
final class Obj extends LinkedHashMap<String, Object> {
    Obj() { }

    Obj(Map<String, ?> m) { super(m); }

    static Obj of(Object... kv) {
        Obj o = new Obj();
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    Obj with(String k, Object v) { put(k, v); return this; }

    String s(String k) {
        Object v = get(k);
        if (v == null) return "";
        return v instanceof Number ? money(((Number) v).doubleValue()) : String.valueOf(v);
    }

    double d(String k) {
        try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    int i(String k) { return (int) Math.round(d(k)); }

    @SuppressWarnings("unchecked")
    List<Object> l(String k) {
        Object v = get(k);
        if (!(v instanceof List)) { v = new ArrayList<>(); put(k, v); }
        return (List<Object>) v;
    }

    /** The list under k, its plain maps turned into Obj in place. */
    @SuppressWarnings("unchecked")
    List<Obj> objs(String k) {
        List<Object> l = l(k);
        for (int n = 0; n < l.size(); n++)
            if (!(l.get(n) instanceof Obj)) l.set(n, new Obj((Map<String, ?>) l.get(n)));
        return (List<Obj>) (List<?>) l;
    }

    /** Money as the client parses it: "300", "12.5", never empty. */
    static String money(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    static List<Object> list(Object... items) { return new ArrayList<>(List.of(items)); }
}
