package io.gitlab.mellevik.mongo.cascade.operations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permet d'annoter les attributs persistants avec o2o ou o2m.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface MongoCascade {
    /**
     * Enumération qui permet de spécifier le(es) type(s) des opération Mongo à déclencher.
     * @return les types d'opérations en cascade
     */
    CascadeType[] type() default { };


    // ALL matches both SAVE and DELETE; the default empty array disables cascading for the field.
    enum CascadeType{
        ALL,
        SAVE,
        DELETE;
    }
}
