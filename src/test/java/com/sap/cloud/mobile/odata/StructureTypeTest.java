/*
 * Exercises typed value wrappers, typed list views and structure-type lookups against the version
 * 4 test metadata from ODataTestData. The first test covers GUID parsing, comparison and casting,
 * int helpers, and how typed lists created with share relate to the list they were made from. The
 * second test checks the default value of a complex-type list. The third test checks property path
 * resolution, annotation lookup errors and StructureTypeMap. Each test builds its own data, so no
 * state passes between tests.
 */
package com.sap.cloud.mobile.odata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.GUID;
import com.sap.cloud.mobile.odata.core.UndefinedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StructureTypeTest {
    /** Typed values and typed list/map views over shared untyped storage. */
    @Test
    public void typedValuesAndLists() {
        // The 32-digit hex form in mixed case parses to the same GUID as the dashed lowercase
        // form, so equal and compare agree, and toString32 gives the digits back in lowercase.
        GuidValue a = GuidValue.parse("0123456789abcdef0123456789ABCDEF");
        GuidValue b = GuidValue.of(GUID.fromString("01234567-89ab-cdef-0123-456789abcdef"));
        assertTrue(GuidValue.equal(a, b));
        assertEquals("0123456789abcdef0123456789abcdef", a.toString32());
        assertEquals(0, GuidValue.compare(a, b));
        // Unparseable text yields null rather than an exception.
        assertNull(GuidValue.parse("not-a-guid"));
        assertNull(GuidValue.castOptional(null));
        try {
            // The expected message names the simple class name of the source value and the fully
            // qualified name of the target type.
            GuidValue.castRequired(IntValue.of(1));
            fail();
        } catch (CastException e) {
            assertEquals("Cannot cast value of type 'IntValue' to type 'com.sap.cloud.mobile.odata.GuidValue'.", e.getMessage());
        }
        // A plain subtraction would overflow here, because MIN_VALUE - 1 wraps to MAX_VALUE, so
        // the exact -1 shows the comparison holds at the extreme value.
        assertEquals(-1, IntValue.compare(IntValue.of(Integer.MIN_VALUE), IntValue.of(1)));
        assertEquals(Integer.valueOf(5), IntValue.toNullable(IntValue.of(5)));
        assertEquals(IntValue.of(7).hashCode(), IntValue.of(7).hashCode());

        // For the list [3, 1, 3], lastIndexOf(3) is 2, and slice(1) keeps index 1 onward, giving
        // [1, 3].
        IntList ints = IntList.from(Arrays.asList(3, 1, 3));
        assertEquals(2, ints.lastIndexOf(3));
        assertEquals(Arrays.asList(1, 3), ints.slice(1).toGeneric());
        DataValueList mixed = new DataValueList();
        mixed.add(a);
        mixed.add(IntValue.of(2));
        // Sharing the mixed list gives a view that holds only the one GUID. Adding to that view
        // leaves mixed at two items. Sharing a GuidValueList, as done next, writes through: adding
        // to shared grows guids to three.
        GuidValueList guids = GuidValueList.share(mixed);
        assertEquals(1, guids.length());
        guids.add(b);
        assertEquals(2, mixed.length());
        GuidValueList shared = GuidValueList.share(guids);
        shared.add(a);
        assertEquals(3, guids.length());
        assertTrue(guids.toDynamic().getDataType().getItemType() == BasicType.GUID_VALUE);
    }

    @Test
    public void defaultOfAComplexListIsAnEmptyList() {
        DataType addresses = DataType.listOf(ODataTestData.v4().getComplexType("Demo.Model.Address"));
        // The default for a list type is an empty ComplexValueList that keeps the very DataType
        // object passed in.
        ComplexValueList list = (ComplexValueList) DataInternal.defaultForDataType(addresses);
        assertEquals(0, list.length());
        assertSame(addresses, list.getDataType());
    }

    @Test
    public void propertyPathsAnnotationsAndTypeMaps() {
        EntityType customer = ODataTestData.v4().getEntityType("Demo.Model.Customer");
        // The slash path walks from Customer into its complex Address property, so City is
        // qualified by the complex type, not the entity type.
        assertEquals("Demo.Model.Address/City", customer.getProperty("Address/City").getQualifiedName());
        try {
            // The path fails at its second segment, and the message names the complex type where
            // the lookup stopped.
            customer.getProperty("Address/Street");
            fail();
        } catch (UndefinedException e) {
            assertEquals("Property 'Street' not found in complex type 'Demo.Model.Address'.", e.getMessage());
        }
        try {
            // Name is a string, so the remaining segment Length cannot be resolved, and an
            // UndefinedException is thrown instead of a null result.
            customer.getProperty("Name/Length");
            fail();
        } catch (UndefinedException e) {
            assertEquals("Property 'Name/Length' cannot be resolved in type  entity type 'Demo.Model.Customer' as it resolves to a"
                + " non-structural type 'string' with path remaining.", e.getMessage());
        }
        // Customer carries one annotation, and asking for a term it lacks throws rather than
        // returning null.
        assertEquals(1, customer.getAnnotationList().length());
        try {
            customer.getAnnotation("Core.LongDescription");
            fail();
        } catch (UndefinedException e) {
            assertEquals("Annotation 'Core.LongDescription' not found in 'Demo.Model.Customer'.", e.getMessage());
        }

        StructureTypeMap map = new StructureTypeMap();
        // Setting the same key twice replaces the entry instead of adding a second one, so size
        // stays 1 and entries().single() succeeds.
        map.set("c", customer);
        map.set("c", customer);
        assertEquals(1, map.size());
        assertEquals("c", map.entries().single().getKey());
        assertSame(customer, map.values().first());
        assertEquals("c", map.keys().get(0));
        assertFalse(StructureTypeMap.empty.has("c"));
        try {
            // getRequired throws UndefinedException for an absent key, where has would answer
            // false.
            map.getRequired("x");
            fail();
        } catch (UndefinedException expected) {
        }
    }
}
