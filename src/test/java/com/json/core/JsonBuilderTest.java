/*
 * Checks what JsonBuilder.create() puts into a JsonConfig: the defaults, the order of the factory
 * list, and the date factories made from a pattern or from styles. JsonBuilder has no setters for
 * the date and factory fields, so the helpers read and write them by reflection. Each date factory
 * is tried on its own through a Gson that has only that one factory registered.
 */
package com.json.core;

import static org.junit.Assert.*;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TypeAdapters;

import org.junit.Test;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class JsonBuilderTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts from a fresh
     * builder.
     */
    private final JsonBuilder builder = new JsonBuilder();

    /**
     * JsonBuilder has no setters for these yet: the tests set its fields as a setter would.
     */
    private Object field(String name) throws Exception {
        // getDeclaredField looks only at fields declared in JsonBuilder itself, and a renamed
        // field makes the test fail with NoSuchFieldException.
        Field field = JsonBuilder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(builder);
    }

    private void set(String name, Object value) throws Exception {
        Field field = JsonBuilder.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(builder, value);
    }

    private Gson gsonWith(TypeAdapterFactory factory) {
        // Registering only the factory under test means that Date output comes from that factory
        // and not from another date setting.
        return new GsonBuilder().registerTypeAdapterFactory(factory).create();
    }

    @Test
    public void createHandsOverSettingsWithoutDateFactories() {
        JsonConfig config = builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        assertSame(Excluder.DEFAULT, config.excluder);
        assertSame(FieldNamingPolicy.UPPER_CAMEL_CASE, config.fieldNamingStrategy);
        assertSame(LongSerializationPolicy.DEFAULT, config.longSerializationPolicy);
        assertTrue(config.htmlSafe);
        assertFalse(config.serializeNulls || config.prettyPrint || config.lenient || config.escapeHtml);
        // No pattern or style is set, so create() adds no date factories.
        assertTrue(config.factories.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headFactoriesAreReversedBeforeTailAndDates() throws Exception {
        TypeAdapterFactory a = TypeAdapters.STRING_FACTORY;
        TypeAdapterFactory b = TypeAdapters.INTEGER_FACTORY;
        TypeAdapterFactory c = TypeAdapters.BOOLEAN_FACTORY;
        ((List<TypeAdapterFactory>) field("headFactories")).addAll(Arrays.asList(a, b));
        ((List<TypeAdapterFactory>) field("tailFactories")).add(c);
        set("datePattern", "yyyy-MM-dd");
        // create() is called twice on purpose: if the first call reversed the head list in place,
        // the second would give a, b instead of b, a.
        builder.create();
        List<TypeAdapterFactory> factories = builder.create().factories;
        // 6 = 2 head + 1 tail + 3 date factories, one each for Date, Timestamp and java.sql.Date,
        // at indices 3 to 5.
        assertEquals(6, factories.size());
        assertEquals(Arrays.asList(b, a, c), factories.subList(0, 3));
    }

    @Test
    public void datePatternWinsOverStylesAndReadsBackEachType() throws Exception {
        set("datePattern", "yyyy-MM-dd HH:mm");
        set("dateStyle", DateFormat.SHORT);
        set("timeStyle", DateFormat.SHORT);
        List<TypeAdapterFactory> factories = builder.create().factories;
        // The time is cut down to a whole minute because the pattern has no seconds: 1700000000000
        // % 60000 = 20000, so the date is 1699999980000 and it reads back equal.
        Date date = new Date(1700000000000L - 1700000000000L % 60000);
        Gson gson = gsonWith(factories.get(0));
        String json = gson.toJson(date);
        assertEquals(gson.toJson(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)), json);
        assertEquals(date, gson.fromJson(json, Date.class));
        // The factory at index 1 is the Timestamp one, and it returns the same milliseconds as the
        // Date.
        Timestamp stamp = gsonWith(factories.get(1)).fromJson(json, Timestamp.class);
        assertEquals(date.getTime(), stamp.getTime());
        assertEquals(java.sql.Date.class, gsonWith(factories.get(2)).fromJson(json, java.sql.Date.class).getClass());
        // The Date factory declines Timestamp, because it matches its type exactly.
        assertNull(factories.get(0).create(gson, com.google.gson.reflect.TypeToken.get(Timestamp.class)));
    }

    @Test
    public void blankPatternFallsBackToStylesOnlyWhenBothAreSet() throws Exception {
        set("datePattern", "  ");
        set("dateStyle", DateFormat.SHORT);
        // A blank pattern counts as unset, and a date style alone makes no factories; both styles
        // are needed.
        assertTrue(builder.create().factories.isEmpty());
        set("timeStyle", DateFormat.SHORT);
        List<TypeAdapterFactory> factories = builder.create().factories;
        Date date = new Date(1700000000000L - 1700000000000L % 60000);
        String json = gsonWith(factories.get(0)).toJson(date);
        // The expected text uses the same SHORT, SHORT, Locale.US format that DateFormatSpec
        // builds when it has no pattern.
        assertEquals(gsonWith(factories.get(0)).toJson(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, java.util.Locale.US).format(date)), json);
        assertEquals(date, gsonWith(factories.get(0)).fromJson(json, Date.class));
    }
}
