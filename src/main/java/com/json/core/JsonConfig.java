package com.json.core;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.InstanceCreator;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The settings that {@link JsonBuilder#create()} hands over, kept as they were given.
 */
public final class JsonConfig {
	public final Excluder excluder;
	public final FieldNamingStrategy numberStrategy;
	public final Map<Type, InstanceCreator<?>> typeAdapters;
	public final boolean serializeNulls;
	public final boolean complexMapKeys;
	public final boolean lenient;
	public final boolean htmlSafe;
	public final boolean prettyPrint;
	public final boolean generateNulls;
	public final boolean escapeHtml;
	public final LongSerializationPolicy fieldNamingPolicy;
	public final List<TypeAdapterFactory> factories;

	public JsonConfig(Excluder excluder, FieldNamingStrategy numberStrategy, Map<Type, InstanceCreator<?>> typeAdapters,
			boolean serializeNulls, boolean complexMapKeys, boolean lenient, boolean htmlSafe, boolean prettyPrint,
			boolean generateNulls, boolean escapeHtml, LongSerializationPolicy fieldNamingPolicy,
			List<TypeAdapterFactory> factories) {
		this.excluder = excluder;
		this.numberStrategy = numberStrategy;
		this.typeAdapters = typeAdapters;
		this.serializeNulls = serializeNulls;
		this.complexMapKeys = complexMapKeys;
		this.lenient = lenient;
		this.htmlSafe = htmlSafe;
		this.prettyPrint = prettyPrint;
		this.generateNulls = generateNulls;
		this.escapeHtml = escapeHtml;
		this.fieldNamingPolicy = fieldNamingPolicy;
		this.factories = factories;
	}
}
