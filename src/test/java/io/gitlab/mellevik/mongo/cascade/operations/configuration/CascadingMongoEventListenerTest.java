/*
 * Runs the cascade listener against an in-memory MongoDB started inside the test JVM, whose
 * connection string is injected into the Spring Mongo URI when the context starts. One test saves
 * a parent holding a single reference, a list of references and a save-only reference, then
 * removes the parent and checks that only the children cascaded with ALL are deleted. The other
 * test expects saving a plain object in a cascaded field to raise a MappingException and leave no
 * parent stored.
 */
package io.gitlab.mellevik.mongo.cascade.operations.configuration;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.gitlab.mellevik.mongo.cascade.operations.annotations.MongoCascade;
import io.gitlab.mellevik.mongo.cascade.operations.annotations.enabling.EnableMongoCascadeOperations;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.annotation.Id;
import org.springframework.data.mapping.MappingException;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Vérifie les opérations en cascade sur un MongoDB en mémoire (mongo-java-server).
 */
@SpringBootTest
@EnableMongoCascadeOperations
class CascadingMongoEventListenerTest {

    /**
     * Static, so the server exists before the dynamic property source is read and can be stopped
     * once after all tests.
     */
    private static final MongoServer server = new MongoServer(new MemoryBackend());

    @Autowired
    private MongoOperations mongoOperations;

    @DynamicPropertySource
    static void mongoUri(DynamicPropertyRegistry registry) {
        // Binding happens here, when the context is built; the database name test is appended to
        // the returned connection string.
        String uri = server.bindAndGetConnectionString();
        registry.add("spring.data.mongodb.uri", () -> uri + "/test");
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    @Test
    void saveAndRemoveCascade() {
        Parent parent = new Parent();
        parent.child = new Child();
        parent.children = List.of(new Child(), new Child());
        parent.kept = new Child();
        mongoOperations.save(parent);

        // Read after the save, so each child carries the id it received when the listener saved
        // it.
        List<Child> all = List.of(parent.child, parent.children.get(0), parent.children.get(1));
        all.forEach(child -> assertNotNull(mongoOperations.findById(child.getId(), Child.class)));
        assertNotNull(mongoOperations.findById(parent.kept.getId(), Child.class));

        // The removal fires the before-delete event, whose query finds this parent so its
        // ALL-cascaded references are removed too.
        mongoOperations.remove(parent);

        all.forEach(child -> assertNull(mongoOperations.findById(child.getId(), Child.class)));
        // The kept field cascades SAVE only, so its child outlives the parent.
        assertNotNull(mongoOperations.findById(parent.kept.getId(), Child.class));
    }

    @Test
    void saveOfNotADocumentThrows() {
        Parent parent = new Parent();
        parent.id = "invalide";
        parent.other = "pas un document";

        assertThrows(MappingException.class, () -> mongoOperations.save(parent));
        // The listener fails before conversion, so the parent itself is never written.
        assertNull(mongoOperations.findById("invalide", Parent.class));
    }

    @Document
    public static class Parent {
        @Id
        private String id;
        @DBRef
        @MongoCascade(type = MongoCascade.CascadeType.ALL)
        private Child child;
        @DBRef
        @MongoCascade(type = MongoCascade.CascadeType.ALL)
        private List<Child> children;
        @DBRef
        @MongoCascade(type = MongoCascade.CascadeType.SAVE)
        private Child kept;
        @MongoCascade(type = MongoCascade.CascadeType.SAVE)
        private Object other;

        public Child getChild() { return child; }
        public List<Child> getChildren() { return children; }
        public Child getKept() { return kept; }
        public Object getOther() { return other; }
    }

    @Document
    public static class Child extends Base {
    }

    public static class Base {
        @Id
        private String id;

        public String getId() { return id; }
    }
}
