/*
 * Builds a Gson TypeAdapterFactory that turns one date type into a formatted JSON string and back.
 * One adapter is made per call and shared by every Gson that uses the factory. Each write and each
 * read asks the DateFormatSpec for a new format, so the adapter keeps no format state between
 * calls. On reading, the parsed millisecond value is wrapped in the class that the factory was
 * made for.
 */
package com.json.core.internal.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.json.core.DateFormatSpec;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public final class FactoryBuilder {

	private FactoryBuilder() { }

	/**
	 * A factory for exactly the given date type: it writes a date as a string in the spec's format
	 * and reads such a string back into that type.
	 */
	public static TypeAdapterFactory newFactory(final TypeToken<? extends Date> dateType, final DateFormatSpec formatSpec) {
		// This adapter is built once and reused for every type the factory matches.
		final TypeAdapter<Date> adapter = new TypeAdapter<Date>() {
			@Override
			public void write(JsonWriter out, Date value) throws IOException {
				if (value == null) {
					// A null date is written as JSON null, not as an empty string.
					out.nullValue();
				} else {
					out.value(formatSpec.newFormat().format(value));
				}
			}

			@Override
			public Date read(JsonReader in) throws IOException {
				// A JSON null is consumed and read back as null, so null round-trips through write
				// and read.
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				String text = in.nextString();
				long time;
				try {
					// Only the milliseconds of the parsed date are kept, and they are rewrapped
					// below in the requested class.
					time = formatSpec.newFormat().parse(text).getTime();
				} catch (ParseException e) {
					// A string that the format cannot parse becomes Gson's JsonSyntaxException,
					// with the offending text as its message and the ParseException as its cause.
					throw new JsonSyntaxException(text, e);
				}
				// The raw type decides the result class: a factory for Timestamp returns a
				// Timestamp, one for java.sql.Date a java.sql.Date, and any other type a plain
				// Date with the same milliseconds.
				if (dateType.getRawType() == Timestamp.class) {
					return new Timestamp(time);
				} else if (dateType.getRawType() == java.sql.Date.class) {
					return new java.sql.Date(time);
				}
				return new Date(time);
			}
		};
		return new TypeAdapterFactory() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
				// Equality is exact, so a factory made for Date returns null for Timestamp
				// (JsonBuilderTest checks this), and Gson then moves on to its other factories.
				return type.equals(dateType) ? (TypeAdapter<T>) adapter : null;
			}
		};
	}
}
