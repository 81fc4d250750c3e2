/*
 * Decides, one field at a time, whether a cascade applies to an entity. As a Spring FieldCallback,
 * doWith receives each Field. A field carrying MongoCascade whose types include the requested
 * operation or ALL is passed to MongoCascadeUtils.execute, which feeds its value or values to the
 * consumer. The source entity, operation and consumer are fixed at construction, so one instance
 * serves one traversal of one entity.
 */
package io.gitlab.mellevik.mongo.cascade.operations.callbacks;

import io.gitlab.mellevik.mongo.cascade.operations.annotations.MongoCascade;
import io.gitlab.mellevik.mongo.cascade.operations.utils.MongoCascadeUtils;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

public class CascadeFieldCallBack implements ReflectionUtils.FieldCallback {

    private final static Logger log = LoggerFactory.getLogger(CascadeFieldCallBack.class);

    private Consumer<Object> consumer;
    private Object source;
    private Operations operation;

    /**
     * These are the operations a callback runs; ALL is not among them because doWith resolves it
     * per field.
     */
    public enum Operations{
        SAVE,
        DELETE;
    }

    public CascadeFieldCallBack(Object source, Operations operation, Consumer<Object> consumer) {
        this.source = source;
        this.consumer = consumer;
        this.operation = operation;
    }

    @Override
    public void doWith(Field field) {
        if (field.isAnnotationPresent(MongoCascade.class)) {
            MongoCascade.CascadeType[] types = field.getAnnotation(MongoCascade.class)
                .type();
            // A field typed {ALL} cascades for both operations, while the default empty array
            // matches neither, so that field is skipped.
            boolean forSave = MongoCascadeUtils.contains(types, MongoCascade.CascadeType.SAVE, MongoCascade.CascadeType.ALL) && operation.equals(Operations.SAVE);
            boolean forDelete = MongoCascadeUtils.contains(types, MongoCascade.CascadeType.DELETE, MongoCascade.CascadeType.ALL) && operation.equals(Operations.DELETE);
            if (forSave || forDelete) {
                MongoCascadeUtils.execute(field, source, consumer);
            }
        }
    }
}
