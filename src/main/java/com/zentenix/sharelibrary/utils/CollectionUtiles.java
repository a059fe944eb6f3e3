/*
 * Comparators for Person and Album objects, plus two list helpers built on them and on
 * equals/hashCode. isEqualComparedByHashcode sorts both lists with ComparatorPerson, then compares
 * hash codes position by position, so its inputs must be Lists of Person. removeAContainB
 * subtracts one Album list from another in place. The comparators are raw types that cast their
 * arguments, so a wrong element type fails with ClassCastException.
 */
package com.zentenix.sharelibrary.utils;

import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.Person;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtiles {

    /**
     * 生成比较器
     */
    public static class ComparatorPerson implements Comparator {
        public int compare(Object o1, Object o2) {
            Person p1 = (Person) o1;
            Person p2 = (Person) o2;
            // Returns 0 when either person or its name is null, treating that entry as equal to
            // anything. Equal names fall back to comparing ids.
            int flag = 0;
            if (p1 != null && p1.getName() != null) {
                if (p2 != null && p2.getName() != null) {
                    flag = p1.getName().compareTo(p2.getName());
                    if (flag == 0) {
                        flag = p1.getId().compareTo(p2.getId());
                    }
                }
            }
            return flag;
        }
    }

    /**
     * 生成比较器
     */
    public static class ComparatorAlbumIsEqual implements Comparator {
        public int compare(Object o1, Object o2) {
            Album p1 = (Album) o1;
            Album p2 = (Album) o2;
            int flag;
            // Orders by id, then uid as text, then aid; because uid goes through String.valueOf,
            // 10 sorts before 9.
            flag = p1.getId().compareTo(p2.getId());
            if (flag == 0) {
                flag = String.valueOf(p1.getUid()).compareTo(String.valueOf(p2.getUid()));
                if (flag == 0) {
                    flag = p1.getAid().compareTo(p2.getAid());
                }
            }
            return flag;
        }
    }

    /**
     * 生成比较器
     */
    public static class ComparatorAlbum implements Comparator {
        public int compare(Object o1, Object o2) {
            Album p1 = (Album) o1;
            Album p2 = (Album) o2;
            int flag = 0;
            // Ascending by mid; equal mid gives 0, so the stable Collections.sort keeps such items
            // in their input order.
            if (p1.getMid() > p2.getMid()) {
                flag = 1;
            } else if (p1.getMid() < p2.getMid()) {
                flag = -1;
            }
            return flag;
        }
    }

    /**
     * 比较两个集合是否相等(通过比较元素的hashcode是否相等，来比较) 先对集合按照名字排序 此方法要求集合中的对象实现了hashcode方法
     *
     * @param ca 集合A
     * @param cb 集合B
     * @return true or false
     */
    public static boolean isEqualComparedByHashcode(Collection ca, Collection cb) {
        Comparator<Person> comparatorPerson = new ComparatorPerson();
        int mismatchCount = 0;
        boolean falg = false;
        // Both null gives true; exactly one null gives false, as does a size difference.
        if (ca != null && cb != null) {
            if (ca.size() == cb.size()) {
                List listA = (List) ca;
                List listB = (List) cb;
                // Sorts the caller's lists in place, so both arguments come back reordered.
                Collections.sort(listA, comparatorPerson);
                Collections.sort(listB, comparatorPerson);
                for (int i = 0; i < listA.size(); i++) {
                    int hashCodeA = listA.get(i).hashCode();
                    int hashCodeB = listB.get(i).hashCode();
                    if (hashCodeA != hashCodeB) {
                        mismatchCount++;
                    }
                }
                // True only when no position had differing hash codes. For example, two sorted
                // lists of two persons match only if the hash codes agree at both index 0 and
                // index 1.
                if (mismatchCount <= 0) {
                    falg = true;
                }
            }
        } else if (ca == null && cb == null) {
            falg = true;
        }
        return falg;
    }

    /**
     * 在listA 中减去listB 获取剩下的内容
     */
    public static List<Album> removeAContainB(List<Album> listA, List<Album> listB) {
        for (Album album : listB) {
            // contains and remove both use Album.equals. remove drops only the first match, so a
            // duplicate in listA survives unless listB also holds it twice.
            if (listA.contains(album)) {
                listA.remove(album);
            }
        }
        // Returns listA itself, changed in place.
        return listA;
    }
}
