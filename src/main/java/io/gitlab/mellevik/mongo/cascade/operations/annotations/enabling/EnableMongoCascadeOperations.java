package io.gitlab.mellevik.mongo.cascade.operations.annotations.enabling;

import io.gitlab.mellevik.mongo.cascade.operations.configuration.CascadingMongoEventListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Annotation à placer sur la classe principale du SB.
 * Elle active l'ensemble des opérations en cascade sur la collection MongoDB.
 * Elle importe l'implémentation {@link CascadingMongoEventListener}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(CascadingMongoEventListener.class)
public @interface EnableMongoCascadeOperations {

}
