package io.gitlab.mellevik.mongo.cascade.operations.configuration;

import io.gitlab.mellevik.mongo.cascade.operations.callbacks.CascadeFieldCallBack;
import io.gitlab.mellevik.mongo.cascade.operations.utils.MongoCascadeUtils;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.mapping.event.AbstractMongoEventListener;
import org.springframework.data.mongodb.core.mapping.event.BeforeConvertEvent;
import org.springframework.data.mongodb.core.mapping.event.BeforeDeleteEvent;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.util.ReflectionUtils;

/**
 * Écouteur des événements MongoDB qui déclenche les opérations en cascade
 * sur les attributs annotés {@link io.gitlab.mellevik.mongo.cascade.operations.annotations.MongoCascade}.
 * Il est importé par {@link io.gitlab.mellevik.mongo.cascade.operations.annotations.enabling.EnableMongoCascadeOperations}.
 */
public class CascadingMongoEventListener extends AbstractMongoEventListener<Object> {

    private final MongoOperations mongoOperations;

    public CascadingMongoEventListener(MongoOperations mongoOperations) {
        this.mongoOperations = mongoOperations;
    }

    /**
     * Sauvegarde les documents référencés avant la conversion du document source.
     * @param event
     * l'événement qui porte le document à sauvegarder
     */
    @Override
    public void onBeforeConvert(BeforeConvertEvent<Object> event) {
        Object source = event.getSource();
        // This runs before the parent is converted, so referenced documents are saved and get
        // their ids before the parent's references to them are written.
        ReflectionUtils.doWithFields(source.getClass(), new CascadeFieldCallBack(source, CascadeFieldCallBack.Operations.SAVE, fieldValue -> {
            // Field values that are not Mongo documents are not saved here.
            if (MongoCascadeUtils.isMongoDocument(fieldValue))
                mongoOperations.save(fieldValue);
        }));
    }

    /**
     * Supprime les documents référencés par les documents que la requête de suppression désigne.
     * @param event
     * l'événement qui porte la requête, le type et la collection de la suppression
     */
    @Override
    public void onBeforeDelete(BeforeDeleteEvent<Object> event) {
        // The event carries only the delete query, so the matching documents are loaded while they
        // still exist. Each match then cascades its own references.
        for (Object source : mongoOperations.find(new BasicQuery(event.getSource()), event.getType(), event.getCollectionName())) {
            ReflectionUtils.doWithFields(source.getClass(), new CascadeFieldCallBack(source, CascadeFieldCallBack.Operations.DELETE, fieldValue -> {
                if (MongoCascadeUtils.isMongoDocument(fieldValue))
                    mongoOperations.remove(fieldValue);
            }));
        }
    }
}
