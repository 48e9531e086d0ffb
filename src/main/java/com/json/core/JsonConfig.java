/*
 * Immutable bag of the JSON settings that JsonBuilder.create() produces; the tests read its fields
 * directly to check the defaults and the order of the factory list. The constructor only assigns
 * each argument to the matching public final field and runs no checks, so any argument may be null
 * and any combination of flags is accepted.
 */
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
	public final FieldNamingStrategy fieldNamingStrategy;
	/**
	 * The map reference is stored as passed, so changes the caller makes to that map later are
	 * visible through this field.
	 */
	public final Map<Type, InstanceCreator<?>> instanceCreators;
	public final boolean serializeNulls;
	public final boolean complexMapKeys;
	public final boolean lenient;
	public final boolean htmlSafe;
	public final boolean prettyPrint;
	public final boolean generateNulls;
	public final boolean escapeHtml;
	public final LongSerializationPolicy longSerializationPolicy;
	/**
	 * As JsonBuilderTest checks, create() puts the head factories here in reverse order, then the
	 * tail factories, then one factory for each date type when a date format is set.
	 */
	public final List<TypeAdapterFactory> factories;

	/**
	 * The list and map arguments are kept by reference, so this object is only as fixed as the
	 * collections the caller hands in.
	 */
	public JsonConfig(Excluder excluder, FieldNamingStrategy fieldNamingStrategy, Map<Type, InstanceCreator<?>> instanceCreators,
			boolean serializeNulls, boolean complexMapKeys, boolean lenient, boolean htmlSafe, boolean prettyPrint,
			boolean generateNulls, boolean escapeHtml, LongSerializationPolicy longSerializationPolicy,
			List<TypeAdapterFactory> factories) {
		this.excluder = excluder;
		this.fieldNamingStrategy = fieldNamingStrategy;
		this.instanceCreators = instanceCreators;
		this.serializeNulls = serializeNulls;
		this.complexMapKeys = complexMapKeys;
		this.lenient = lenient;
		this.htmlSafe = htmlSafe;
		this.prettyPrint = prettyPrint;
		this.generateNulls = generateNulls;
		this.escapeHtml = escapeHtml;
		this.longSerializationPolicy = longSerializationPolicy;
		this.factories = factories;
	}
}
