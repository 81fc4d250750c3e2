/*
 * Reflection helpers for cascading. execute reads a field through its getter and hands the value,
 * or each element of a collection, to a consumer. The contains overloads test cascade type arrays.
 * isMongoDocument checks that a value's class carries Document and has an Id field or method. Read
 * errors in execute are logged rather than rethrown, so the caller carries on.
 */
package io.gitlab.mellevik.mongo.cascade.operations.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.annotation.Id;
import org.springframework.data.mapping.MappingException;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.util.ReflectionUtils;

public class MongoCascadeUtils {

    private static final Logger log = LoggerFactory.getLogger(MongoCascadeUtils.class);

    public static void execute(Field field, Object source, Consumer<Object> consumer) {
        // Needed so that field.get below can read a private field.
        ReflectionUtils.makeAccessible(field);

        String name = field.getName();
        String letter = String.valueOf(name.charAt(0));

        try {
            // For a field named "address", letter is "a" and the getter looked up is getAddress;
            // getMethod finds only public methods, inherited ones included.
            Method method = source.getClass().getMethod("get" + name.replaceFirst(letter, letter.toUpperCase()));

            Object attribut = method.invoke(source);

            // A null getter result is not a Collection, so it falls to the else branch and the
            // field value is passed as is, possibly null.
            if (attribut instanceof Collection) {
                for (Object fieldValue : (Collection<?>) attribut) {
                    consumer.accept(fieldValue);
                }
            } else {
                // Non-collection values are read straight from the field, not taken from the
                // getter's result.
                Object fieldValue = field.get(source);
                consumer.accept(fieldValue);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            log.error("Une erreur est survenue lors de la manipulation par cascade de l'attribut {} du l'objet {}", name, source, e);
        }
    }

    /**
     * Compares with object.equals, so object must be non-null; an empty array gives false.
     */
    public static boolean contains(Object[] objects, Object object) {
        if (objects.length == 0)
            return false;
        for (Object element : objects) {
            if (object.equals(element))
                return true;
        }
        return false;
    }

    /**
     * True if any of objs is present; types {SAVE} checked against (SAVE, ALL) returns true on
     * SAVE.
     */
    public static boolean contains(Object[] objects, Object ... objs) {
        if (objects.length == 0)
            return false;
        for (Object obj: objs) {
            if(contains(objects, obj))
                return true;
        }
        return false;
    }

    /**
     * Vérifie si l'objet représente un document MongoDB
     * @param fieldValue
     * l'objet à vérifier
     * @return boolean
     * <code>
     * <p>true :  si l'object représente un document MongoDB ({@link Document})</p>
     * <p>false : si l'objet est null</p>
     * </code>
     * @throws MappingException si l'objet n'est pas annoté @Document ou n'a pas d'attribut annoté @Id
     */
    public static boolean isMongoDocument (Object fieldValue) {
        // Null returns false; any other value either returns true or throws, never false.
        if (Objects.isNull(fieldValue))
            return false;
        // Id fields are searched up the whole superclass chain, while Id methods come only from
        // public ones.
        if (fieldValue.getClass().isAnnotationPresent(Document.class) &&
            (
                !Stream.<Class<?>>iterate(fieldValue.getClass(), Objects::nonNull, Class::getSuperclass)
                    .flatMap(c -> Arrays.stream(c.getDeclaredFields()))
                    .noneMatch(f -> f.isAnnotationPresent(Id.class)) ||
                !Arrays.stream(fieldValue.getClass().getMethods())
                    .noneMatch(m -> Objects.nonNull(m.getAnnotation(Id.class)))
            )
        )
            return true;
        throw new MappingException("L'objet que vous essayez de sauvegarder n'est pas pas annoté @Document ou ne possède pas d'attribut annoté @Id");
    }

    private MongoCascadeUtils() {}
}
