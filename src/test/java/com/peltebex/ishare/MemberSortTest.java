/*
 * Checks the two orders used for member lists. CollectionUtiles.ComparatorPerson sorts by name and
 * then id, while PinyinComparator sorts by the sort letters that CharacterParser's spelling feeds,
 * with "#" after every letter. Each Person is built with only an id, a name and sort letters.
 */
package com.peltebex.ishare;

import com.peltebex.ishare.bean.PinyinComparator;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.utils.CharacterParser;
import com.zentenix.sharelibrary.utils.CollectionUtiles;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** How member lists sort: the grid by name then id, the transfer list by pinyin letter, "#" last. */
public class MemberSortTest extends AppTestBase {

    private static Person person(long id, String name, String letters) {
        Person p = new Person(id, name, null, null, null, "0");
        p.setSortLetters(letters);
        return p;
    }

    @Test
    public void comparatorPersonByNameThenId() {
        CollectionUtiles.ComparatorPerson cmp = new CollectionUtiles.ComparatorPerson();
        Person bob2 = person(2, "Bob", null), bob1 = person(1, "Bob", null), amy = person(3, "Amy", null);
        List<Person> list = new ArrayList<Person>(Arrays.asList(bob2, bob1, amy));
        Collections.sort(list, cmp);
        // bob1 comes before bob2: with equal names the smaller id wins.
        assertEquals(Arrays.asList(amy, bob1, bob2), list);
        // a person without a name ties with anyone
        assertEquals(0, cmp.compare(person(4, null, null), amy));
        assertEquals(0, cmp.compare(amy, person(4, null, null)));
    }

    @Test
    public void pinyinSpellingAndLettersHashLast() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        // Latin letters and digits pass through unchanged; only the Chinese character is spelled
        // out.
        assertEquals("a3lv", parser.getSelling("a3吕"));

        PinyinComparator cmp = new PinyinComparator();
        Person hash = person(1, "", "#"), z = person(2, "张三", "Z"), a = person(3, "安", "A"), hash2 = person(4, "", "#");
        List<Person> list = new ArrayList<Person>(Arrays.asList(hash, z, hash2, a));
        Collections.sort(list, cmp);
        // hash and hash2 compare as 0, and Collections.sort is stable, so they keep their input
        // order after A and Z.
        assertEquals(Arrays.asList(a, z, hash, hash2), list);
        assertEquals(0, cmp.compare(hash, hash2));
    }
}
