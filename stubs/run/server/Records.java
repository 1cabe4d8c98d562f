package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the outside services the real backend asks: the police ID, blacklist, court and
 * business-registry databases and the police address library. They are read from
 * {@code stubs/run/server/records.json} (or the file named by {@code -Dserver.records=}):
 * {@code persons} (name + cardNo and their records), {@code companies} (tyshxydm, legal person's
 * phone), {@code policeAreas} and {@code addresses}.
 */
final class Records {
  final JsonArray persons, companies, policeAreas, addresses;

  private Records(JsonObject o) {
    persons = list(o, "persons");
    companies = list(o, "companies");
    policeAreas = list(o, "policeAreas");
    addresses = list(o, "addresses");
  }

  private static JsonArray list(JsonObject o, String k) {
    return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
  }

  static Records load() throws IOException {
    File f = file();
    if (f == null) {
      System.out.println("[server] no records.json found: every person lookup finds nothing");
      return new Records(new JsonObject());
    }
    return new Records(JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8)).getAsJsonObject());
  }

  private static File file() {
    String named = System.getProperty("server.records");
    if (named != null) return new File(named);
    File f = new File("stubs/run/server/records.json");
    if (f.isFile()) return f;
    try { // target/test-classes -> <project>/stubs/run/server/records.json
      File dir = new File(Records.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) {
        f = new File(dir, "stubs/run/server/records.json");
        if (f.isFile()) return f;
      }
    } catch (URISyntaxException | RuntimeException e) {
      // no code source: only the working directory counts
    }
    return null;
  }

  /** the person with this name and ID number, or null when the ID databases know no such person */
  JsonObject person(String name, String cardNo) {
    for (JsonElement e : persons) {
      JsonObject p = e.getAsJsonObject();
      if (p.get("name").getAsString().equals(name) && p.get("cardNo").getAsString().equalsIgnoreCase(cardNo)) return p;
    }
    return null;
  }

  JsonObject company(String tyshxydm) {
    for (JsonElement e : companies) {
      JsonObject c = e.getAsJsonObject();
      if (c.get("tyshxydm").getAsString().equalsIgnoreCase(tyshxydm)) return c;
    }
    return null;
  }
}
