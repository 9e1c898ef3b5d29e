/*
 * Checks the database-backed UserManager reached through App.current().require(Api.class). It must
 * save a user with its fields, find it by id, return null for an unknown id, and throw on a second
 * add with the same id.
 */
package com.prirator.studyfun.api;

import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.support.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void addsFindsAndGetsAUser() {
        Api.UserManager users = App.current().require(Api.class).getFromDatabase(Api.UserManager.class);
        User user = new User();
        // The nanoTime suffix gives an id no earlier run has used, so isExists starts false even
        // if stored rows persist.
        user.setId("u" + System.nanoTime());
        user.setName("zhangsan");
        user.setMobilePhoneCode("+86");
        user.setActive(true);
        assertFalse(users.isExists(user));

        users.add(user);
        assertTrue(users.isExists(user));
        User read = users.get(user.getId());
        assertEquals("zhangsan", read.getName());
        assertEquals("+86", read.getMobilePhoneCode());
        assertTrue(read.isActive());
        assertNull(users.get("nobody"));
        try {
            users.add(user);
            fail("a second row with the same id");
        } catch (RuntimeException expected) {
        }
    }
}
