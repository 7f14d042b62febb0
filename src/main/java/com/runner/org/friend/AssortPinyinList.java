/*
 * Groups NewFriendModel objects into buckets keyed by an uppercase initial of the user name.
 * HashList uses the KeySort key from getFirstChar. A Chinese character maps to the first letter of
 * its first pinyin reading, a Latin letter is uppercased, and anything else goes under "#".
 * resetHashList swaps in an empty grouping that uses the same key rule.
 */
package com.runner.org.friend;

import com.runner.org.entity.NewFriendModel;
import com.runner.org.friend.util.HashList;
import com.runner.org.friend.util.KeySort;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 分组排序，忽略大小写
 */
public class AssortPinyinList {

	private HashList<String, Object> hashList = new HashList<String, Object>(
			new KeySort<String, Object>() {
				@Override
				public String getKey(Object object) {
					NewFriendModel model = (NewFriendModel) object;
					return getFirstChar(model.getUserName());
				}
			});

	/**
	 * 获取字符串的首拼
	 */
	public String getFirstChar(String value) {
		// An empty user name makes charAt(0) throw.
		char c = value.charAt(0);
		String[] array = PinyinHelper.toHanyuPinyinStringArray(c);
		String pinyin = null;

		if (array == null) {
			char cc = c;
			if (cc >= 'a' && cc <= 'z') {
				// Lowercase ASCII is shifted up 32 to make it uppercase; for example 'b' (98)
				// becomes 'B' (66).
				cc -= 32;
			}

			if (cc >= 'A' && cc <= 'Z') {
				pinyin = String.valueOf(cc);
			} else {
				pinyin = "#";
			}
		} else {
			// pinyin4j returns lowercase readings, so subtracting 32 uppercases the first letter;
			// for example "zhang1" gives 'Z'.
			pinyin = String.valueOf((char) (array[0].charAt(0) - 32));
		}

		if (pinyin == null) {
			pinyin = "?";
		}

		return pinyin;
	}

	/**
	 * 获取分组列表
	 */
	public HashList<String, Object> getHashList() {
		return hashList;
	}
	
	public HashList<String, Object> resetHashList() {
		hashList = new HashList<String, Object> (new KeySort<String, Object>() {
			@Override
			public String getKey(Object object) {
				NewFriendModel model = (NewFriendModel) object;
				return getFirstChar(model.getUserName());
			}
		});
		return hashList;
	}
}
