// Stand-in for the W24 car services: the customs payments calculator (GET /api/v3/calculator/{type}) with a
// formula of its own, and the VIN search (GET /ru/api2/vin/search/json) that decodes the VIN itself and
// answers in the blocks of the four providers (carinfo, vindecoder, elcat, external).
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CarData {

    static final List<String> TYPES = Arrays.asList("car", "truck", "bus", "moto", "tractor", "semitrailer");
    static final List<String> FUELS = Arrays.asList("gasoline", "diesel", "gas", "hybrid", "electro");

    static final double USD_PER_EUR = 1.08;  // amounts of a car from the USA are in USD
    static final double UAH_PER_EUR = 45.0;  // the pension fund bands and the registration fee are in UAH

    // ------------------------------------------------------------------ calculator

    /**
     * The customs payments of a vehicle, in EUR (in USD for a car from the USA):
     * customs value = price (+ auction fee + EU delivery for a car from the USA);
     * duty = 10% of the value (5% for tractor and semitrailer), 0 with EUR.1;
     * excise: car 50 EUR per litre up to 3.0 l (100 above; diesel 75 up to 3.5 l, 150 above) times the age in years
     * (1..15, from year and month; 1 for a new one), hybrid 100 EUR, electro 1 EUR per kW; moto 0.06/0.44 EUR per cm3
     * (up to 500 cm3 / above), bus 0.02 EUR per cm3 (gas 0.015), truck 0.01/0.013/0.016 EUR per cm3 by weight (up to
     * 5 t, 20 t, above; electro 0), doubled for a moto, bus or truck older than 8 years; tractor and semitrailer 0;
     * VAT = 20% of value + duty + excise;
     * certificate by type; pension fund (car only) 3/4/5% of the value by its UAH bands; registration by type in UAH.
     */
    JsonObject calculate(String type, Call c) {
        if (!TYPES.contains(type)) throw new Failure(404, "Unknown vehicle type " + type);
        boolean motorized = !type.equals("tractor") && !type.equals("semitrailer");
        boolean fromUs = type.equals("car") && flag(c, "from_us");
        boolean isNew = flag(c, "is_new");
        double price = amount(c, "price", true);
        if (price <= 0) throw new Failure(422, "The price must be greater than 0", "price");
        double capacity = motorized ? amount(c, "capacity", true) : 0;
        double weight = type.equals("truck") ? amount(c, "weight", true) : 0;
        int age = motorized ? age(c, isNew) : 0;
        String fuel = c.param("fuel");
        if (Arrays.asList("car", "truck", "bus").contains(type) && !FUELS.contains(fuel)) {
            throw new Failure(422, "The fuel must be one of " + FUELS, "fuel");
        }

        double currency = fromUs ? USD_PER_EUR : 1;   // units of the answer per EUR
        double value = price + (fromUs ? amount(c, "auction_fee", false) + amount(c, "eu_delivery", false) : 0);
        double toll = flag(c, "is_eur1") ? 0 : value * (motorized ? 0.10 : 0.05);
        double excise = excise(type, fuel, capacity, weight, age) * currency;
        double vat = 0.20 * (value + toll + excise);
        double rate = UAH_PER_EUR / currency;          // UAH per unit of the answer
        double certificate = certificate(type) * currency;
        Double pension = null;
        if (type.equals("car")) {
            double uah = value * rate;
            pension = value * (uah <= 499_620 ? 0.03 : uah <= 878_120 ? 0.04 : 0.05);
        }
        double registration = registrationUah(type) / rate;
        double custom = toll + excise + vat;
        double taxes = certificate + (pension == null ? 0 : pension) + registration;

        JsonObject sum = new JsonObject();
        sum.addProperty("custom", round(custom));
        sum.addProperty("taxes", round(taxes));
        JsonObject data = new JsonObject();
        data.addProperty("toll", round(toll));
        data.addProperty("excise", round(excise));
        data.addProperty("vat", round(vat));
        data.addProperty("certificate", round(certificate));
        data.addProperty("pension", pension == null ? null : round(pension));
        data.addProperty("registration", round(registration));
        data.addProperty("total", round(value + custom + taxes));
        data.addProperty("rate", round(rate));
        data.add("sum", sum);
        return Crm.envelope(data);
    }

    /** In EUR. */
    private static double excise(String type, String fuel, double capacity, double weight, int age) {
        double litres = capacity / 1000;
        switch (type) {
            case "car":
                if (fuel.equals("electro")) return capacity;
                if (fuel.equals("hybrid")) return 100;
                if (fuel.equals("diesel")) return (litres <= 3.5 ? 75 : 150) * litres * Math.max(1, age);
                return (litres <= 3.0 ? 50 : 100) * litres * Math.max(1, age);
            case "moto":
                return capacity * (capacity <= 500 ? 0.06 : 0.44) * (age > 8 ? 2 : 1);
            case "bus":
                return capacity * ("gas".equals(fuel) ? 0.015 : 0.02) * (age > 8 ? 2 : 1);
            case "truck":
                if (fuel.equals("electro")) return 0;
                return capacity * (weight <= 5000 ? 0.01 : weight <= 20000 ? 0.013 : 0.016) * (age > 8 ? 2 : 1);
            default:
                return 0;
        }
    }

    private static double certificate(String type) {
        switch (type) {
            case "car": return 150;
            case "moto": return 80;
            case "bus":
            case "truck": return 200;
            case "tractor": return 120;
            default: return 100;
        }
    }

    private static double registrationUah(String type) {
        switch (type) {
            case "car": return 2000;
            case "moto": return 1200;
            case "semitrailer": return 1500;
            default: return 2500;
        }
    }

    /** Full years since the month of production, 1..15 (1 for a new vehicle). */
    private static int age(Call c, boolean isNew) {
        int year = (int) amount(c, "year", true);
        int month = (int) amount(c, "month", true);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (year < 1900 || year > now.get(Calendar.YEAR) + 1) throw new Failure(422, "The year is out of range", "year");
        if (month < 1 || month > 12) throw new Failure(422, "The month must be 1 to 12", "month");
        if (isNew) return 1;
        int months = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 - (year * 12 + month);
        return Math.min(15, Math.max(1, months / 12));
    }

    private static double amount(Call c, String field, boolean required) {
        String raw = c.param(field) == null ? "" : c.param(field).replace(" ", "").replace(",", ".");
        if (raw.isEmpty()) {
            if (required) throw new Failure(422, "The " + field + " field is required", field);
            return 0;
        }
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            throw new Failure(422, "The " + field + " must be a number", field);
        }
    }

    private static boolean flag(Call c, String field) {
        return "1".equals(c.param(field));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ------------------------------------------------------------------ VIN search

    private static final Map<String, String[]> MAKERS = new HashMap<>();   // WMI -> maker, country

    static {
        maker("WVW", "Volkswagen", "Germany");
        maker("WBA", "BMW", "Germany");
        maker("WDD", "Mercedes-Benz", "Germany");
        maker("WAU", "Audi", "Germany");
        maker("VF1", "Renault", "France");
        maker("VF3", "Peugeot", "France");
        maker("TMB", "Skoda", "Czech Republic");
        maker("ZFA", "Fiat", "Italy");
        maker("YV1", "Volvo", "Sweden");
        maker("JTD", "Toyota", "Japan");
        maker("JHM", "Honda", "Japan");
        maker("KMH", "Hyundai", "South Korea");
        maker("KNA", "Kia", "South Korea");
        maker("1FA", "Ford", "United States");
        maker("1G1", "Chevrolet", "United States");
        maker("5YJ", "Tesla", "United States");
    }

    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";   // 1980.., repeating every 30 years
    private static final String VIN_CHARS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";
    private static final String VIN_VALUES = "012345678912345678123457923456789"; // transliteration of VIN_CHARS
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    private final Set<String> searched = new HashSet<>();

    /** The first search of a VIN finds elcat still "pending"; the next one gets its data. */
    JsonObject searchVin(String vinParam) {
        String vin = vinParam == null ? "" : vinParam.trim().toUpperCase();
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) throw new Failure(422, "The VIN must be 17 letters and digits (no I, O, Q)", "vin");
        boolean pending;
        synchronized (searched) {
            pending = searched.add(vin);
        }
        String wmi = vin.substring(0, 3);
        String[] maker = MAKERS.get(wmi);
        String year = String.valueOf(modelYear(vin.charAt(9)));
        String plant = vin.substring(10, 11);
        String serial = vin.substring(11);
        String check = vin.charAt(8) + (vin.charAt(8) == checkDigit(vin) ? " (valid)" : " (invalid, " + checkDigit(vin) + " expected)");

        JsonObject carinfo;
        if (maker == null) {
            carinfo = provider("404", "Not found", JsonNull.INSTANCE);
        } else {
            JsonObject sections = new JsonObject();
            sections.add("Vehicle", map("Make", maker[0], "Model year", year, "Country", maker[1]));
            sections.add("Production", map("Plant", plant, "Serial number", serial));
            carinfo = provider("200", "OK", decoded(vin, sections));
        }

        JsonObject sections = new JsonObject();
        sections.add("WMI", map("Code", wmi, "Manufacturer", maker == null ? "Unknown" : maker[0], "Region", region(vin.charAt(0))));
        sections.add("VDS", map("Code", vin.substring(3, 8), "Check digit", check));
        sections.add("VIS", map("Model year", year, "Plant code", plant, "Serial number", serial));
        JsonObject vindecoder = provider("200", "OK", decoded(vin, sections));

        JsonObject elcat;
        if (pending) {
            elcat = provider("200", "pending", map("status", "pending"));
        } else if (maker == null) {
            elcat = provider("404", "Not found", new JsonObject());
        } else {
            elcat = provider("200", "OK", map("Make", maker[0], "Model year", year, "Plant", plant, "Serial number", serial));
        }

        JsonObject external = provider("200", "OK", map("vin", vin, "year", year));

        JsonObject data = new JsonObject();
        data.add("external", external);
        data.add("elcat", elcat);
        data.add("vindecoder", vindecoder);
        data.addProperty("vendor", maker == null ? null : maker[0]);
        data.add("carinfo", carinfo);
        return Crm.envelope(data);
    }

    /** The latest year the code stands for that is not after next year. */
    private static int modelYear(char code) {
        int index = YEAR_CODES.indexOf(code);
        if (index < 0) return 0;
        int latest = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + 1;
        int year = 1980 + index;
        while (year + 30 <= latest) year += 30;
        return year;
    }

    private static char checkDigit(String vin) {
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (VIN_VALUES.charAt(VIN_CHARS.indexOf(vin.charAt(i))) - '0') * WEIGHTS[i];
        int rest = sum % 11;
        return rest == 10 ? 'X' : (char) ('0' + rest);
    }

    private static String region(char c) {
        if (c >= '1' && c <= '5') return "North America";
        if (c == '6' || c == '7') return "Oceania";
        if (c == '8' || c == '9') return "South America";
        if (c >= 'A' && c <= 'H') return "Africa";
        if (c >= 'J' && c <= 'R') return "Asia";
        return "Europe";
    }

    private static JsonObject provider(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static JsonObject decoded(String vin, JsonObject sections) {
        JsonObject o = new JsonObject();
        o.addProperty("code", vin);
        o.add("data", sections);
        return o;
    }

    private static JsonObject map(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void maker(String wmi, String name, String country) {
        MAKERS.put(wmi, new String[]{name, country});
    }
}
