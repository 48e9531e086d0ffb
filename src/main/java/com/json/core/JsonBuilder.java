package com.json.core;

import com.a.a.b.d;
import com.json.core.h;
import com.json.core.u;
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
	private d excluder = d.a;
	private u fieldNamingPolicy = u.DEFAULT;
	private NumberStrategy numberStrategy = NumberPolicies.IDENTITY;
	private final Map<Type, h<?>> typeAdapters = new HashMap<Type, h<?>>();
	private final List<TypeFactory> headFactories = new ArrayList<TypeFactory>();
	private final List<TypeFactory> tailFactories = new ArrayList<TypeFactory>();

	private boolean serializeNulls = false;
	private String datePattern;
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

	private void addDateAdapters(String datePattern, int dateStyle, int timeStyle, final List<TypeFactory> workingFactories) {
		DateFormatSpec formatSpec = null;

        // A pattern that is empty or only whitespace counts as absent. A non-blank pattern takes
        // precedence over the date and time styles.
        if (datePattern != null && !"".equals(datePattern.trim())) {
        	formatSpec = new DateFormatSpec(datePattern);
        } else if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
        	formatSpec = new DateFormatSpec(dateStyle, timeStyle);
        } else {
        	return;
        }

        // build the type adapter
        workingFactories.add(FactoryBuilder.newFactory(com.a.a.c.a_2.b(Date.class), formatSpec));
        // Timestamp and java.sql.Date each get their own factory, sharing the same format spec as
        // Date.
        workingFactories.add(FactoryBuilder.newFactory(com.a.a.c.a_2.b(Timestamp.class), formatSpec));
        workingFactories.add(FactoryBuilder.newFactory(com.a.a.c.a_2.b(java.sql.Date.class), formatSpec));
    }
	
	/**
	 * Each call builds a fresh factory list, so calling create twice does not add the date
	 * factories twice.
	 */
	public JsonConfig create() {
		List<TypeFactory> workingFactories = new ArrayList<TypeFactory>();
		workingFactories.addAll(headFactories);

		// Head factories are reversed and tail factories keep their order. For example, head [A,
		// B] and tail [C] give [B, A, C].
		Collections.reverse(workingFactories);
		workingFactories.addAll(tailFactories);
		
		// Date factories always come after every registered factory.
		addDateAdapters(datePattern, dateStyle, timeStyle, workingFactories);
		return new JsonConfig(
			excluder,
			numberStrategy,
			typeAdapters,
			serializeNulls,
			complexMapKeys,
			lenient,
			htmlSafe,
			prettyPrint,
			generateNulls,
			escapeHtml,
			fieldNamingPolicy,
			workingFactories
		);
	}

	public JsonBuilder setNumberStrategy(NumberPolicies strategy) {
		this.numberStrategy = strategy;
		return this;
	}
}
