/*
 * Chains MenuGroupBuilder calls and checks that withPost lands on the group opened last by
 * addMenu, not on an item of the group before it.
 */
package com.alvovo.app.adapters;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawer menu's builder, whose fixed menu MainActivityTest drives through the drawer.
 */
public class MenuGroupBuilderTest {

    @Test
    public void postAfterANewGroupGoesToThatGroup() {
        List<MenuGroup> menu = MenuGroupBuilder.build()
                .addMenu("Notizie").addItem("Ultime News", "ultime-news")
                .addMenu("Trasferimenti Serie A").withPost(48863)
                .get();
        // The item was given only a name and slug, so its post id reads 0.
        assertEquals(0, menu.get(0).getItems().get(0).getPostId());
        assertEquals(48863, menu.get(1).getPostId());
        assertTrue(menu.get(1).isClickable());
    }
}
