/*
 * Turns Retrofit response bodies into the jsonmodel classes with one shared ObjectMapper, and
 * turns request objects into UTF-8 JSON bytes.
 */
package com.obdezo.student.api;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * 
 类 名 : JacksonConverter
 功 能 : Retrofit 1.9 的 Jackson 1.x 转换器,按 @JsonProperty 的名字映射JSON,忽略未知字段
 */
public class JacksonConverter implements Converter {

	private final ObjectMapper objectMapper = new ObjectMapper();

	public JacksonConverter() {
		// Unknown JSON keys are skipped instead of failing, so each model needs to declare only
		// the fields it reads.
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		InputStream in = null;
		try {
			in = body.in();
			// Building the JavaType from the reflected Type keeps generic arguments, so a subclass
			// such as CardsResult gets datas read as a list of Card.
			JavaType javaType = objectMapper.getTypeFactory().constructType(type);
			return objectMapper.readValue(in, javaType);
		} catch (IOException e) {
			// Read or parse errors become a ConversionException, which Retrofit reports as a
			// failed call.
			throw new ConversionException(e);
		} finally {
			// Close errors are ignored, so they cannot replace the parsed result or the original
			// exception.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			return new TypedByteArray("application/json; charset=UTF-8",
					objectMapper.writeValueAsBytes(object));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

}
