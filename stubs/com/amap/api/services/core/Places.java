// Part of the AMap stand-in (no AMap class): the place data of places.txt beside it, with the lookups
// and straight-line distances that search, geocode, routes and location compute their answers from.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    /** A point farther than this from every place lies outside the data's cities and gets no address. */
    private static final double MAX_ADDRESS_METERS = 100000;
    private static List<City> sCities;
    private static List<Place> sPlaces;

    private Places() {
    }

    public static final class City {
        public final String cityCode, adCode, nameEn, nameZh, provinceEn, provinceZh;
        public final double lat, lng;

        City(String[] f) {
            cityCode = f[1];
            adCode = f[2];
            nameEn = f[3];
            nameZh = f[4];
            provinceEn = f[5];
            provinceZh = f[6];
            lat = Double.parseDouble(f[7]);
            lng = Double.parseDouble(f[8]);
        }

        public String name(boolean en) {
            return en ? nameEn : nameZh;
        }

        public String province(boolean en) {
            return en ? provinceEn : provinceZh;
        }

        /** Province and city, the city once where both are the same (Hong Kong). */
        public String formatAddress(boolean en) {
            if (nameZh.equals(provinceZh)) {
                return name(en);
            }
            return en ? nameEn + ", " + provinceEn : provinceZh + nameZh;
        }

        /** True when key is this city's city code, adcode, English name, or Chinese name or its start (深圳). */
        public boolean matches(String key) {
            key = key.trim();
            return key.equals(cityCode) || key.equals(adCode) || key.equalsIgnoreCase(nameEn)
                    || (key.length() >= 2 && nameZh.startsWith(key));
        }
    }

    public static final class Place {
        public final City city;
        public final String adCode, districtEn, districtZh, typeCode, nameEn, nameZh, streetEn, streetZh, number;
        public final double lat, lng;

        Place(City city, String[] f) {
            this.city = city;
            adCode = f[2];
            districtEn = f[3];
            districtZh = f[4];
            typeCode = f[5];
            nameEn = f[6];
            nameZh = f[7];
            streetEn = f[8];
            streetZh = f[9];
            number = f[10];
            lat = Double.parseDouble(f[11]);
            lng = Double.parseDouble(f[12]);
        }

        public String name(boolean en) {
            return en ? nameEn : nameZh;
        }

        public String district(boolean en) {
            return en ? districtEn : districtZh;
        }

        public String street(boolean en) {
            return en ? streetEn : streetZh;
        }

        /** The door number as AMap writes it: "9037" in English, "9037号" in Chinese. */
        public String number(boolean en) {
            return en || number.isEmpty() ? number : number + "号";
        }

        /** Street and number, as a POI's snippet. */
        public String address(boolean en) {
            if (en) {
                return number.isEmpty() ? streetEn : number + " " + streetEn;
            }
            return streetZh + number(false);
        }

        /** The full address line; withName adds the place's own name. */
        public String formatAddress(boolean en, boolean withName) {
            if (en) {
                return (withName ? nameEn + ", " : "") + address(true) + ", " + districtEn + ", "
                        + city.formatAddress(true);
            }
            return city.formatAddress(false) + districtZh + address(false) + (withName ? nameZh : "");
        }

        /** True when the keyword is empty or found in the name or street, in either language. */
        public boolean matches(String keyword) {
            if (keyword == null || keyword.trim().isEmpty()) {
                return true;
            }
            String k = keyword.trim().toLowerCase(Locale.ROOT);
            return nameEn.toLowerCase(Locale.ROOT).contains(k) || nameZh.contains(k)
                    || streetEn.toLowerCase(Locale.ROOT).contains(k) || streetZh.contains(k);
        }

        /**
         * True when types is empty or one of its "|"-separated type codes covers this place's code:
         * a code ending in 00 or 0000 names its whole group (150000 covers 150104).
         */
        public boolean hasType(String types) {
            if (types == null || types.trim().isEmpty()) {
                return true;
            }
            for (String code : types.split("\\|")) {
                String prefix = code.trim();
                while (prefix.endsWith("00")) {
                    prefix = prefix.substring(0, prefix.length() - 2);
                }
                if (!prefix.isEmpty() && typeCode.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        public double distanceTo(double latitude, double longitude) {
            return distance(lat, lng, latitude, longitude);
        }
    }

    /** Whether ServiceSettings asks for English answers (Chinese otherwise). */
    public static boolean english() {
        return ServiceSettings.ENGLISH.equals(ServiceSettings.getInstance().getLanguage());
    }

    public static synchronized List<Place> places() {
        load();
        return sPlaces;
    }

    public static synchronized List<City> cities() {
        load();
        return sCities;
    }

    /** The city that key names (see City.matches), or null. */
    public static City city(String key) {
        if (key == null) {
            return null;
        }
        for (City c : cities()) {
            if (c.matches(key)) {
                return c;
            }
        }
        return null;
    }

    /** The city whose centre is nearest to the point, or null when none lies within reach of an address. */
    public static City nearestCity(double lat, double lng) {
        City best = null;
        for (City c : cities()) {
            if (best == null || distance(c.lat, c.lng, lat, lng) < distance(best.lat, best.lng, lat, lng)) {
                best = c;
            }
        }
        return best != null && distance(best.lat, best.lng, lat, lng) <= MAX_ADDRESS_METERS ? best : null;
    }

    /** The place nearest to the point, or null when none lies within reach of an address. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : places()) {
            if (best == null || p.distanceTo(lat, lng) < best.distanceTo(lat, lng)) {
                best = p;
            }
        }
        return best != null && best.distanceTo(lat, lng) <= MAX_ADDRESS_METERS ? best : null;
    }

    /** Great-circle (haversine) distance in meters. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Hands an answer to the main looper, as AMap delivers its callbacks. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static void load() {
        if (sPlaces != null) {
            return;
        }
        List<City> cities = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if ("city".equals(f[0])) {
                    cities.add(new City(f));
                } else {
                    for (City c : cities) {
                        if (c.cityCode.equals(f[1])) {
                            places.add(new Place(c, f));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.txt of the AMap stand-in cannot be read", e);
        }
        sCities = cities;
        sPlaces = places;
    }
}
