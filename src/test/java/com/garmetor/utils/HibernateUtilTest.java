/*
 * Starts one SessionFactory on an in-memory H2 database for the whole class and seeds one Dept
 * with one Emp. It checks HibernateUtil against real Hibernate proxies and lazy collections,
 * reflective field and property access through a proxy, and copyUpdatePropertiesValue on plain
 * objects. The tests share the seeded rows. No test commits a transaction, so changes made in a
 * session are never flushed and each new session reads the seeded name again.
 */
package com.garmetor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HibernateUtilTest {

    @Entity(name = "HuDept")
    @Getter
    @Setter
    public static class Dept {
        @Id Long id;
        String name;
        /**
         * mappedBy makes Emp.dept the owning side. The collection is lazy by default, which is why
         * it arrives uninitialized below.
         */
        @OneToMany(mappedBy = "dept") List<Emp> emps;
    }

    @Entity(name = "HuEmp")
    @Getter
    @Setter
    public static class Emp {
        @Id Long id;
        String name;
        /**
         * LAZY makes s.get return the Emp with a HibernateProxy in dept. PERSIST lets start()
         * insert the Dept by persisting only the Emp.
         */
        @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.PERSIST) Dept dept;
    }

    static SessionFactory sf;

    @BeforeAll
    static void start() {
        // create-drop creates the tables when the factory is built and drops them when stop()
        // closes it.
        sf = new Configuration().setProperty("hibernate.connection.url", "jdbc:h2:mem:hibernateutil")
                .setProperty("hibernate.hbm2ddl.auto", "create-drop")
                .addAnnotatedClass(Dept.class).addAnnotatedClass(Emp.class).buildSessionFactory();
        try (Session s = sf.openSession()) {
            s.beginTransaction();
            Dept d = new Dept();
            d.setId(1L);
            d.setName("R&D");
            Emp e = new Emp();
            e.setId(2L);
            e.setName("Li");
            e.setDept(d);
            s.persist(e);
            s.getTransaction().commit();
        }
    }

    @AfterAll
    static void stop() {
        sf.close();
    }

    @Test
    void proxiesAndCollections() {
        Object detached;
        try (Session s = sf.openSession()) {
            Emp e = s.get(Emp.class, 2L);
            assertTrue(e.getDept() instanceof HibernateProxy);
            // The real Dept behind the proxy is returned, so the class is Dept itself and not a
            // generated subclass.
            Dept d = (Dept) HibernateUtil.loadHibernateProxy(e.getDept());
            assertEquals(Dept.class, d.getClass());
            assertEquals("R&D", d.name);
            // Hibernate hands back the List as a PersistentCollection. loadHibernateProxy
            // initializes it in place and returns the same object.
            PersistentCollection emps = (PersistentCollection) d.getEmps();
            assertFalse(emps.wasInitialized());
            assertSame(emps, HibernateUtil.loadHibernateProxy(emps));
            assertTrue(emps.wasInitialized());
            // Within one session each row maps to one instance, so the Emp reached through the
            // collection is e itself.
            assertSame(e, d.getEmps().get(0));
            // An entity that is not a proxy comes back unchanged.
            assertSame(e, HibernateUtil.loadHibernateProxy(e));
        }
        try (Session s = sf.openSession()) {
            // load returns an uninitialized proxy, and closing the session leaves it detached.
            // loadHibernateProxy then returns it as it is.
            detached = s.load(Dept.class, 1L);
        }
        assertSame(detached, HibernateUtil.loadHibernateProxy(detached));
        assertNull(HibernateUtil.deProxy(null));
    }

    @Test
    void fieldsAndPropertiesThroughProxy() {
        try (Session s = sf.openSession()) {
            Dept p = s.load(Dept.class, 1L);
            // The proxy's own fields are never populated, so the value has to come from the entity
            // behind it.
            assertEquals("R&D", HibernateUtil.getFieldValue(p, "name"));
            HibernateUtil.setFieldValue(p, "name", "Ops");
            // The getter goes through the proxy to the target, so seeing the new name shows the
            // write reached the target.
            assertEquals("Ops", p.getName());
            HibernateUtil.setProperty(p, "name", "QA");
            assertEquals("QA", HibernateUtil.getProperty(p, "name"));
            Emp e = s.get(Emp.class, 2L);
            // The dotted path walks from the Emp through its lazy dept to name. In this session
            // that dept and p resolve to one Dept, so the change also shows through p.
            HibernateUtil.setProperty(e, "dept.name", "HR");
            assertEquals("HR", HibernateUtil.getProperty(e, "dept.name"));
            assertEquals("HR", p.getName());
        }
    }

    @Test
    void copyUpdate() {
        Dept other = new Dept();
        Emp src = new Emp();
        src.setName("Wang");
        src.setDept(other);
        Emp target = new Emp();
        target.setId(2L);
        target.setName("Li");
        // The source has no id and the target keeps 2, while name and the dept reference are
        // copied. The dept is the same instance, not a copy.
        HibernateUtil.copyUpdatePropertiesValue(src, target);
        assertEquals(2L, target.getId());
        assertEquals("Wang", target.getName());
        assertSame(other, target.getDept());

        Dept from = new Dept();
        from.setName("Ops");
        from.setEmps(new ArrayList<>());
        // An empty emps list on the source leaves the target's null emps in place, while name is
        // still copied.
        HibernateUtil.copyUpdatePropertiesValue(from, other);
        assertEquals("Ops", other.getName());
        assertNull(other.getEmps());
    }
}
