/*
 * Holds one test or writing unit: an inclusive page range, an image, a name and an array of
 * English, Chinese and mp3 items. The constructor sizes and pre-fills this array, so readers can
 * assign the fields directly.
 */
package com.zenbenor.primaryenglish;

public class testUnit {
	public static MainActivity s_act;
	public String m_strImageFile = "";
	public String m_strName = "";
	public int m_nPageBegin = 0;
	public int m_nPageEnd = 0;

	public TestItem[] m_testItems;

	public testUnit(int nCounts, int nPageBegin, int nPageEnd) {
		m_nPageBegin = nPageBegin;
		m_nPageEnd = nPageEnd;
		m_testItems = new TestItem[nCounts];
		for (int i = 0; i < nCounts; i++) {
			m_testItems[i] = new TestItem();
		}

	}

	public class TestItem {
		public String m_strEn = "";
		public String m_resMP3File = "";
		public String m_strCn = "";
	};
}
