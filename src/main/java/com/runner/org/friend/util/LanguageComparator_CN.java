package com.runner.org.friend.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

public class LanguageComparator_CN implements Comparator<String> {

    @Override
    public int compare(String ostr1, String ostr2) {

        // Chinese characters compare by their pinyin, so "张" sorts among the "z"; all other
        // characters compare as they are, ignoring case.
        return toPinyin(ostr1).compareToIgnoreCase(toPinyin(ostr2));
    }

    private String toPinyin(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] array = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(array == null ? String.valueOf(c) : array[0]);
        }
        return sb.toString();
    }

}
