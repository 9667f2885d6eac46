/*
 * Builds one Reflections index when the class loads, scanning the sports package through this
 * class's own class loader for subtypes and types. Every caller shares the `reflections` field, so
 * the classpath is scanned only once.
 */
package sports.util;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

public class CachedReflections {
    public static Reflections reflections = new Reflections(new ConfigurationBuilder()
            .addClassLoader(CachedReflections.class.getClassLoader())
            .addUrls(ClasspathHelper.forPackage("sports", CachedReflections.class.getClassLoader()))
            .setScanners(new SubTypesScanner(), new TypesScanner()));
}
