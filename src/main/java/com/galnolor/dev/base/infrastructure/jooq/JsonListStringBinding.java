/*
 * Stores a List<String> in a character column as JSON array text. The anonymous converter parses
 * and writes that JSON with one shared ObjectMapper. Binding a parameter, reading a result set or
 * callable statement, and rendering an inline value all go through this converter, with the column
 * handled as VARCHAR text. Reads never throw outward: a null, non-string or unparsable column
 * value becomes an empty list.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.reflect.TypeToken;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jooq.Binding;
import org.jooq.BindingGetResultSetContext;
import org.jooq.BindingGetSQLInputContext;
import org.jooq.BindingGetStatementContext;
import org.jooq.BindingRegisterContext;
import org.jooq.BindingSQLContext;
import org.jooq.BindingSetSQLOutputContext;
import org.jooq.BindingSetStatementContext;
import org.jooq.Converter;
import org.jooq.impl.DSL;

public class JsonListStringBinding implements Binding<Object, List<String>> {
    /**
     * Each converter built by converter() captures this binding's mapper, so all of them share one
     * instance.
     */
    private final ObjectMapper mObjectMapper = new ObjectMapper();

    {
        mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public Converter<Object, List<String>> converter() {
        return new Converter<Object, List<String>>() {
            @Override
            public List<String> from(Object databaseObject) {
                if (databaseObject == null) {
                    return Collections.emptyList();
                }
                // Tells Jackson to build a List whose elements are Strings; for example ["a","b"]
                // becomes a two-element list.
                CollectionType type = TypeFactory.defaultInstance()
                                                 .constructCollectionType(List.class, String.class);
                // Only String values are parsed; any other type, such as a byte array, yields an
                // empty list rather than an exception.
                if (!(databaseObject instanceof String)) {
                    return Collections.emptyList();
                }
                try {
                    String json = (String) databaseObject;
                    return mObjectMapper.readValue(json, type);
                } catch (IOException e) {
                    e.printStackTrace();
                    return Collections.emptyList();
                }
            }

            @Override
            public Object to(List<String> userObject) {
                // A null list is written as SQL NULL, but reading NULL returns an empty list, so a
                // null written in comes back as empty.
                if (userObject == null) {
                    return null;
                }
                try {
                    return mObjectMapper.writeValueAsString(userObject);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public Class<Object> fromType() {
                return Object.class;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Class<List<String>> toType() {
                // Erasure leaves only the raw List class, and the cast just fits the generic
                // return type.
                return (Class<List<String>>) new TypeToken<List<String>>() {
                }.getRawType();
            }
        };
    }

    @Override
    public void sql(BindingSQLContext<List<String>> ctx) throws SQLException {
        // Depending on how you generate your SQL, you may need to explicitly distinguish
        // between jOOQ generating bind variables or inlined literals.
        ctx.render()
           .visit(DSL.val(ctx.convert(converter())
                             .value()))
           .sql("");
    }

    @Override
    public void register(BindingRegisterContext<List<String>> ctx) throws SQLException {
        // Out parameters are declared VARCHAR to match the JSON text that setString and getString
        // exchange.
        ctx.statement().registerOutParameter(ctx.index(), Types.VARCHAR);
    }

    @Override
    public void set(BindingSetStatementContext<List<String>> ctx) throws SQLException {
        // Objects.toString with a null default keeps a null converted value as SQL NULL rather
        // than the text "null".
        ctx.statement()
           .setString(ctx.index(),
                      Objects.toString(ctx.convert(converter())
                                          .value(), null));
    }

    @Override
    public void set(BindingSetSQLOutputContext<List<String>> ctx) throws SQLException {
        // Writing to SQLOutput, the user-defined-type path, is not supported and always throws.
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void get(BindingGetResultSetContext<List<String>> ctx) throws SQLException {
        // The fetched string goes through the converter's from, so a NULL column yields an empty
        // list here.
        ctx.convert(converter())
           .value(ctx.resultSet()
                     .getString(ctx.index()));
    }

    @Override
    public void get(BindingGetStatementContext<List<String>> ctx) throws SQLException {
        ctx.convert(converter())
           .value(ctx.statement()
                     .getString(ctx.index()));
    }

    @Override
    public void get(BindingGetSQLInputContext<List<String>> ctx) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
