/*
 * Builds random knight names by pairing a title with a given name taken from two fixed lists,
 * using the per-thread generator in Random, for example a result like "Sir Godfrey".
 */
package sports.random;

import com.google.common.collect.Lists;

import java.util.List;

public final class KnightNames {
    private static List<String> titles = Lists.newArrayList("Prince", "Lord", "Sir", "Baron", "Duke", "Squire", "Brother", "Defender", "Crusader", "Count");
    private static List<String> names = Lists.newArrayList("Kantos", "Benedict", "Antioch", "Cassius","Bafford", "Alexander", "Clement", "Emicho", "Bohemond", "Taranto", "Tancred", "Herman",
            "Salerno", "Godfrey", "Bouillon", "Eustance", "Boulogne", "Baldwin", "Hugh", "Gervaise", "Fulcher", "Steve", "Raymond", "Adhemar", "Cerdagne", "Gaston",
            "Gastro", "Geoffrey", "Robert", "Vermond", "Thomas", "Guy", "Anselm", "Ekkehard", "Dagobert", "Ghibbelin", "Sigurd", "Humphrey", "Louis", "Amadeus", "William",
            "Conrad", "Frederick", "Otto", "Saul");

    /**
     * Only static members, so instances are not created.
     */
    private KnightNames() {

    }

    public static String generate() {
        // Each list is indexed with a value from 0 up to its size minus 1, so any entry can be
        // picked.
        return titles.get(Random.rand(titles.size())) + " " + names.get(Random.rand(names.size()));
    }

}
