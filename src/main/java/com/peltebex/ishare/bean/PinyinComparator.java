/*
 * Orders Person by sort letters with "#" after every other value; two "#" compare equal, all other
 * pairs use String.compareTo.
 */
package com.peltebex.ishare.bean;

import com.zentenix.sharelibrary.dao.Person;

import java.util.Comparator;

/**
 * 按拼音首字母排序, "#" 排在最后
 */
public class PinyinComparator implements Comparator<Person> {

    @Override
    public int compare(Person o1, Person o2) {
        String s1 = o1.getSortLetters();
        String s2 = o2.getSortLetters();
        if ("#".equals(s1)) {
            return "#".equals(s2) ? 0 : 1;
        }
        if ("#".equals(s2)) {
            return -1;
        }
        return s1.compareTo(s2);
    }
}
