/*
 * Turns a feature's properties object into one of two typed records, chosen by which keys are
 * present. "Id" is required: if it is missing or not numeric, getInt throws a JSONException, which
 * is printed and rethrown. Every other field is optional, and a failed read leaves it at 0 or
 * null. Properties that have neither key yield null.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.welrovo.MoForMobile.GeoJSon.IPropertiesParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FietsrouteParser implements IPropertiesParser {

    @Override
    public IProperties Parse(JSONObject properties) throws Exception  {
        IProperties result;

        try {
            int id = properties.getInt("Id");

            // KNPT is checked first, so an object that holds both KNPT and KNPT1 becomes a
            // Knooppunt.
            if (properties.has("KNPT")) {
                Knooppunt knooppunt = new Knooppunt();
                result = knooppunt;
                knooppunt.id = id;
                try { knooppunt.gemeente = properties.getString("Gemeente"); } catch (Exception ex) { }
                try { knooppunt.straat = properties.getString("Naam"); } catch (Exception ex) { }
                try { knooppunt.knooppunt_nummer = properties.getInt("KNPT"); } catch (Exception ex) { }
            } else {
                if (properties.has("KNPT1")) {
                    RouteLink rl = new RouteLink();
                    result = rl;
                    rl.id = id;
                    // Each field has its own try, so a missing KNPT2 or Lengte leaves only that
                    // field at 0 and the record is still returned.
                    try { rl.knooppunt_1 = properties.getInt("KNPT1"); } catch (Exception ex) { }
                    try { rl.knooppunt_2 = properties.getInt("KNPT2"); } catch (Exception ex) { }
                    try { rl.lengte = properties.getInt("Lengte"); } catch (Exception ex) { }
                    try { rl.naam = properties.getString("Naam"); } catch (Exception ex) { }
                } else
                    result = null;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw ex;
        }

        return result;
    }

    public class RouteLink implements IProperties {
        public int id;
        public int knooppunt_1;
        public int knooppunt_2;
        public int lengte;
        public String naam;
    }

    public class Knooppunt implements IProperties {
        public int id;
        public String gemeente;
        public String straat;
        public int knooppunt_nummer;
    }
}
