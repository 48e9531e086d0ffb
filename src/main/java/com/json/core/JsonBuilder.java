/*
 * Collects Gson serialization settings and lists of type adapter factories, then create turns them
 * into a JsonConfig. Each create call builds its factory list fresh. Head factories come first, in
 * reverse order of registration, then tail factories in order, then any date adapters derived from
 * the date pattern or styles.
 */
package com.json.core;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.InstanceCreator;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;
import com.json.core.internal.adapters.FactoryBuilder;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use this builder to construct a {@link JsonConfig}.
 */
public final class JsonBuilder {
	private Excluder excluder = Excluder.DEFAULT;
	private LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
	private FieldNamingStrategy fieldNamingStrategy = FieldNamingPolicy.IDENTITY;
	private final Map<Type, InstanceCreator<?>> instanceCreators = new HashMap<Type, InstanceCreator<?>>();
	private final List<TypeAdapterFactory> headFactories = new ArrayList<TypeAdapterFactory>();
	private final List<TypeAdapterFactory> tailFactories = new ArrayList<TypeAdapterFactory>();

	private boolean serializeNulls = false;
	/**
	 * Takes priority over dateStyle and timeStyle when it holds non-blank text; null or
	 * whitespace-only text counts as no pattern.
	 */
	private String datePattern;
	/**
	 * While either style is left at DateFormat.DEFAULT, the style-based date format is not used;
	 * both must be changed.
	 */
	private int dateStyle = DateFormat.DEFAULT;
	private int timeStyle = DateFormat.DEFAULT;
	private boolean complexMapKeys = false;
	
	private boolean escapeHtml = false;
	private boolean htmlSafe = true;
	private boolean prettyPrint = false;
	private boolean lenient = false;
	private boolean generateNulls = false;

	/**
	 * Creates a new JsonBuilder
	 */
	public JsonBuilder() { }

	/**
	 * Appends three factories sharing one format spec, for java.util.Date, Timestamp and
	 * java.sql.Date. For example, pattern "yyyy" wins even if both styles are set, while a null
	 * pattern with only dateStyle changed adds nothing.
	 */
	private void addDateAdapters(String datePattern, int dateStyle, int timeStyle, final List<TypeAdapterFactory> workingFactories) {
		DateFormatSpec formatSpec = null;

        if (datePattern != null && !"".equals(datePattern.trim())) {
        	formatSpec = new DateFormatSpec(datePattern);
        } else if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
        	formatSpec = new DateFormatSpec(dateStyle, timeStyle);
        } else {
        	return;
        }

        // build the type adapter
        workingFactories.add(FactoryBuilder.newFactory(TypeToken.get(Date.class), formatSpec));
        workingFactories.add(FactoryBuilder.newFactory(TypeToken.get(Timestamp.class), formatSpec));
        workingFactories.add(FactoryBuilder.newFactory(TypeToken.get(java.sql.Date.class), formatSpec));
    }
	
	public JsonConfig create() {
		// Works on a copy, so the builder's own lists stay untouched and each create starts from
		// the current registrations.
		List<TypeAdapterFactory> workingFactories = new ArrayList<TypeAdapterFactory>();
		workingFactories.addAll(headFactories);

		// Reversed before the tail factories join, so only head entries flip: head [A, B] and tail
		// [C] give [B, A, C].
		Collections.reverse(workingFactories);
		workingFactories.addAll(tailFactories);
		
		addDateAdapters(datePattern, dateStyle, timeStyle, workingFactories);
		return new JsonConfig(
			excluder,
			fieldNamingStrategy,
			instanceCreators,
			serializeNulls,
			complexMapKeys,
			lenient,
			htmlSafe,
			prettyPrint,
			generateNulls,
			escapeHtml,
			longSerializationPolicy,
			workingFactories
		);
	}

	/**
	 * Any FieldNamingPolicy constant fits here because the enum implements FieldNamingStrategy;
	 * returns the builder so calls can be chained.
	 */
	public JsonBuilder setFieldNamingPolicy(FieldNamingPolicy strategy) {
		this.fieldNamingStrategy = strategy;
		return this;
	}
}
