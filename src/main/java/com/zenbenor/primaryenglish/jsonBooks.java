/*
 * Loads the book catalogue from the Books.json asset and builds a CBook for each listed book by
 * reading up to four more JSON files: pages, table of contents, test units and writing units.
 * ReadJsonBooks fills four parallel arrays in catalogue order, registers each book with
 * MainActivity.AddBook and sets the global one-page flag from support2page. Each CBook reader gets
 * its stream from util.decJson when m_nEnc is above zero, and from assets otherwise. It then joins
 * the lines and parses them with org.json. GetTestUnit and GetWriteUnit map a page number to the
 * unit whose inclusive page range holds it.
 */
package com.zenbenor.primaryenglish;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class jsonBooks {
	/**
	 * Static, so the value from the last catalogue load is shared by every instance; zero switches
	 * MainActivity to one-page mode.
	 */
	public static int m_nSupport2page = 0;

	/**
	 * Parallel arrays: index i in each refers to the i-th entry of the catalogue's books array.
	 */
	public int[] m_ids;
	public CBook[] m_books;
	public String[] m_names;
	public String[] m_files;

	public void ReadJsonBooks(Activity act) {

		// Any exception, such as a missing key, ends the whole load; books built so far stay, and
		// later slots in the arrays remain null.
		try {
			InputStream ims = act.getAssets().open("Books.json");
			InputStreamReader isr = new InputStreamReader(ims, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			StringBuilder builder = new StringBuilder();
			// readLine drops line breaks, so the text is joined without them; JSON whitespace is
			// not significant, so parsing is unaffected.
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}
			br.close();
			isr.close();
			JSONObject jsonRoot = new JSONObject(builder.toString());
			// getInt throws when support2page is absent, which aborts the catalogue load before
			// any book is read.
			m_nSupport2page = jsonRoot.getInt("support2page");
			MainActivity.s_bOnePage = m_nSupport2page == 0;
			JSONArray array = jsonRoot.getJSONArray("books");
			m_books = new CBook[array.length()];
			m_ids = new int[array.length()];
			m_names = new String[array.length()];
			m_files = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject book = array.getJSONObject(i);
				int id = book.getInt("id");
				m_ids[i] = id;
				String strBookName = book.getString("name");
				m_names[i] = strBookName;
				String strBookJson = book.getString("file");
				m_files[i] = strBookJson;
				String strBookTestJson = book.getString("fileTest");
				String strBookDirJson = book.getString("fileDir");
				String strBookWriteJson = book.getString("fileWrite");
				String strABC = book.getString("ABC");
				int nSingle = book.getInt("singlePage");
				String strImage = book.getString("imageName");
				// AddBook runs before the book's own files are read, and those readers catch their
				// own errors, so the book is registered even if its files fail to load.
				MainActivity.s_this.AddBook(strImage, strBookName);
				m_books[i] = new CBook();
				m_books[i].m_bSinglePageImage = nSingle > 0;
				m_books[i].m_strBookName = strBookName;
				m_books[i].m_strABC = strABC;
				// m_nEnc must be set before the four reads below, because each of them checks it
				// to choose its stream source; the readers do not otherwise depend on each other.
				m_books[i].m_nEnc = book.getInt("enc");
				m_books[i].ReadJsonBook(strBookJson); // 读取图书数据
				m_books[i].ReadJsonBookDir(strBookDirJson);
				m_books[i].ReadJsonTestBook(strBookTestJson);
				m_books[i].ReadJsonWriteBook(strBookWriteJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one book's pages, table of contents, test and writing units and its sing sentences; an
	 * empty file name passed to any reader leaves that part unloaded.
	 */
	public class CBook {
		public bookPage[] m_Pages;
		public testUnit[] m_testUnits;
		public testUnit[] m_writeUnits;

		public String m_strBookName = "";
		public String m_strBookTestName = "";
		public String m_strBookDirFileName = "";
		public String m_strBookWriteName = "";
		public String m_strABC = "";
		public String m_strBookDirName = "";
		public int m_nEnc = 0;
		/**
		 * Set from the number in the last page image name, not from the length of m_Pages.
		 */
		public int m_nPageTotal = 0;
		public int m_nWriteUnitTotal;
		public boolean m_bSinglePageImage = true;
		public List<MyDirInfo> m_dirItems = new ArrayList<MyDirInfo>();
		public int m_nTestUnitTotal = 0;
		public int m_nTotalDirItem = 0;
		/**
		 * Sentences whose tts text has a sing@ marker and at least four @-separated parts, in
		 * reading order.
		 */
		public List<SentenceItem> m_lstSing = new ArrayList<SentenceItem>();

		public void ReadJsonBook(String strFileName) {
			Log.i("ReadJsonBook:", strFileName);
			if (strFileName.isEmpty())
				return;
			// Precondition: the name contains ".json"; the text before it becomes the book folder
			// used to prefix relative paths, e.g. "book1.json" gives "book1".
			int nPos = strFileName.indexOf(".json");
			String strBookDir = strFileName.substring(0, nPos);
			m_strBookDirName = strBookDir;
			try {
				InputStream ims = null;
				if (m_nEnc > 0) {
					// For encoded books util.decJson supplies the stream; a null result skips
					// parsing and leaves the pages unset.
					ims = util.decJson(MainActivity.s_this, strFileName);
				} else {
					ims = MainActivity.s_this.getAssets().open(strFileName);
					if (ims == null) {
						return;
					}
				}

				if (ims != null)// open成功
				{
					InputStreamReader isr = new InputStreamReader(ims, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					StringBuilder builder = new StringBuilder();
					while ((line = br.readLine()) != null) {
						builder.append(line);
					}
					br.close();
					isr.close();

					// An empty file returns before m_Pages is created, so it stays null and
					// m_nPageTotal stays zero.
					if (builder.length() < 1)
						return;

					JSONObject jsonRoot = new JSONObject(builder.toString());

					JSONArray array = jsonRoot.getJSONArray("pages");
					m_Pages = new bookPage[array.length()];
					int nLast = 0;
					for (int iPage = 0; iPage < array.length(); iPage++) {
						JSONObject page = array.getJSONObject(iPage);
						int nL = page.getInt("sentence_left");
						int nR = page.getInt("sentence_right");
						// The loop below fills at most nL left and nR right sentence items of this
						// page, in the order the sentences appear.
						m_Pages[iPage] = new bookPage(nL, nR);
						String imageName = page.getString("image");
						String imageL = page.getString("imgL");
						String imageR = page.getString("imgR");

						// Names of one character or less count as absent; names with http: are
						// kept as URLs, others are joined to the book folder.
						if (imageName.length() > 1) {
							if (imageName.contains("http:")) {
								m_Pages[iPage].m_strImageFile = imageName;
							} else {
								m_Pages[iPage].m_strImageFile = strBookDir
										+ "/" + imageName;
							}
						}

						if (imageL.length() > 1) {
							String fileName = imageL;
							if (imageL.contains("http:")) {
								m_Pages[iPage].m_strImgFileL = imageL;
								fileName = imageL.substring(imageL
										.lastIndexOf("/") + 1);
							} else {
								m_Pages[iPage].m_strImgFileL = strBookDir + "/"
										+ imageL;
							}

							// Drops a four-character extension and reads the rest as the page
							// number, e.g. "012.jpg" gives "012" and then 12; for URLs only the
							// part after the last slash is used.
							String strPageNum = fileName.substring(0,
									fileName.length() - 4); // 去除扩展名
							if (strPageNum.length() > 0) {
								nLast = Integer.parseInt(strPageNum);
							}
						}
						// Handled after the left image, so when both exist the right image's
						// number is the one nLast keeps for this page.
						if (imageR.length() > 1) {
							String fileName = imageR;
							if (imageR.contains("http:")) {
								m_Pages[iPage].m_strImgFileR = imageR;
								fileName = imageR.substring(imageR
										.lastIndexOf("/") + 1);
							} else {
								m_Pages[iPage].m_strImgFileR = strBookDir + "/"
										+ imageR;
							}

							String strPageNum = fileName.substring(0,
									fileName.length() - 4); // 去除扩展名
							if (strPageNum.length() > 0)
								nLast = Integer.parseInt(strPageNum);
						}

						JSONArray sentences = page.getJSONArray("sentences");
						int nLj = 0;
						int nRj = 0;
						for (int j = 0; j < sentences.length(); j++) {
							JSONObject sentence = sentences.getJSONObject(j);
							// {"pos":"L","rect":"46,40,271,26",
							// "En":"On Monday, I have PE lesson.",
							// "Cn":"星期一，我上体育课。",
							// "mp3":"",
							// "tts":"On Monday, I have PE lesson."},
							String strPos = sentence.getString("pos");
							String strRect = sentence.getString("rect");
							String strEn = sentence.getString("En");
							String strCn = sentence.getString("Cn");
							String resMP3 = sentence.getString("mp3");
							String strEnTTS = sentence.getString("tts");
							// A page that declares no sentences on either side skips all of its
							// sentence entries.
							if ((nL > 0) || (nR > 0)) {
								SentenceItem sentenceItem = null;
								if (strPos.contentEquals("L")) {
									// When a side has more entries than its declared count, the
									// first surplus entry is logged and ends this page's sentence
									// loop, so any later entries for the other side are skipped
									// too.
									if (nLj >= nL) {
										Log.i("json:", strEn);
										break;
									}
									sentenceItem = m_Pages[iPage].m_sentenceItems_left[nLj++];
								} else {
									if (nRj >= nR) {
										Log.i("json:", strEn);
										break;
									}
									sentenceItem = m_Pages[iPage].m_sentenceItems_right[nRj++];
								}
								// rect is x,y,width,height; e.g. "46,40,271,26" becomes
								// Rect(46,40,317,66), with right and bottom computed from width
								// and height.
								strRect = util.removeAllSpace(strRect);
								String[] strRects = strRect.split(",");
								int l = Integer.parseInt(strRects[0]);
								int t = Integer.parseInt(strRects[1]);
								int w = Integer.parseInt(strRects[2]);
								int h = Integer.parseInt(strRects[3]);
								sentenceItem.m_rect = new Rect(l, t, l + w, t
										+ h);
								sentenceItem.m_strEn = strEn;
								sentenceItem.m_strEnTTS = strEnTTS;
								sentenceItem.m_strCurrentText = strCn;
								// The current text starts out equal to the Chinese text.
								sentenceItem.m_strCn = strCn;

								// 解析出play, sing
								if (strEnTTS.contains("play@")) {
									sentenceItem.parsePlayCN();
									sentenceItem.parsePlayEN();
								}
								if (strEnTTS.contains("sing@")) {
									sentenceItem.parseSingCN();
									sentenceItem.parseSingEN();
									String[] strs = strEnTTS.split("@");
									if (strs.length >= 4) {
										m_lstSing.add(sentenceItem);
									}
								}

								// mp3
								if (resMP3.length() > 0) {
									// Paths under share/ or with http: are kept as given; others
									// are resolved inside the book folder, and a missing mp3
									// becomes an empty string.
									if (resMP3.contains("share/")
											|| resMP3.contains("http:")) {
										sentenceItem.m_resMP3File = resMP3;
									} else {
										sentenceItem.m_resMP3File = strBookDir
												+ "/" + resMP3;
									}
								} else {
									sentenceItem.m_resMP3File = "";
								}
							}
						}
					}
					// Written once after all pages, so a book whose pages have no left or right
					// image names reports zero pages.
					m_nPageTotal = nLast;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds m_testUnits from the tests array; each unit is created with one item per
		 * sentence, and those items are then filled in order.
		 */
		public void ReadJsonTestBook(String strFileName) {
			if (strFileName.isEmpty())
				return;
			m_strBookTestName = strFileName;
			// The first six characters of the test file name serve as the folder prefix for
			// relative mp3 paths.
			String bookName = strFileName.substring(0, 6);

			try {
				InputStream ims = null;
				if (m_nEnc > 0) {
					ims = util.decJson(MainActivity.s_this, strFileName);
				} else {
					ims = MainActivity.s_this.getAssets().open(strFileName);
					if (ims == null) {
						return;
					}
				}

				if (ims != null)// open成功
				{
					InputStreamReader isr = new InputStreamReader(ims, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					StringBuilder builder = new StringBuilder();
					while ((line = br.readLine()) != null) {
						builder.append(line);
					}
					br.close();
					isr.close();
					JSONObject jsonRoot = new JSONObject(builder.toString());
					JSONArray array = jsonRoot.getJSONArray("tests");
					m_testUnits = new testUnit[array.length()];
					m_nTestUnitTotal = array.length();
					for (int i = 0; i < array.length(); i++) {
						JSONObject unit = array.getJSONObject(i);
						int page_begin = unit.getInt("page_begin");
						int page_end = unit.getInt("page_end");
						JSONArray sentences = unit.getJSONArray("sentences");
						m_testUnits[i] = new testUnit(sentences.length(),
								page_begin, page_end);
						m_testUnits[i].m_strImageFile = unit
								.getString("image");
						m_testUnits[i].m_strName = unit.getString("name");

						// 章节里的句子
						for (int j = 0; j < sentences.length(); j++) {
							JSONObject sentence = sentences.getJSONObject(j);

							String strEn = sentence.getString("En");
							String strCn = sentence.getString("Cn");
							String resMP3 = sentence.getString("mp3");

							m_testUnits[i].m_testItems[j].m_strCn = strCn;
							m_testUnits[i].m_testItems[j].m_strEn = strEn;
							// mp3
							if (resMP3.length() > 0) {
								// Only share/ paths are kept unchanged; any other non-empty path,
								// e.g. "a.mp3", becomes the six-character prefix plus "/a.mp3".
								if (resMP3.contains("share/")) {
									m_testUnits[i].m_testItems[j].m_resMP3File = resMP3;
								} else {
									m_testUnits[i].m_testItems[j].m_resMP3File = bookName
											+ "/" + resMP3;
								}
							} else {
								m_testUnits[i].m_testItems[j].m_resMP3File = "";
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same format and steps as the test reader, also reading the tests key, but fills
		 * m_writeUnits and m_nWriteUnitTotal.
		 */
		public void ReadJsonWriteBook(String strFileName) {
			if (strFileName.isEmpty())
				return;
			m_strBookWriteName = strFileName;
			String bookName = strFileName.substring(0, 6);

			try {
				InputStream ims = null;
				if (m_nEnc > 0) {
					ims = util.decJson(MainActivity.s_this, strFileName);
				} else {
					ims = MainActivity.s_this.getAssets().open(strFileName);
					if (ims == null) {
						return;
					}
				}

				if (ims != null)// open成功
				{
					InputStreamReader isr = new InputStreamReader(ims, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					StringBuilder builder = new StringBuilder();
					while ((line = br.readLine()) != null) {
						builder.append(line);
					}
					br.close();
					isr.close();
					JSONObject jsonRoot = new JSONObject(builder.toString());
					JSONArray array = jsonRoot.getJSONArray("tests");
					m_writeUnits = new testUnit[array.length()];
					m_nWriteUnitTotal = array.length();
					for (int i = 0; i < array.length(); i++) {
						JSONObject unit = array.getJSONObject(i);
						int page_begin = unit.getInt("page_begin");
						int page_end = unit.getInt("page_end");
						JSONArray sentences = unit.getJSONArray("sentences");
						m_writeUnits[i] = new testUnit(sentences.length(),
								page_begin, page_end);
						m_writeUnits[i].m_strImageFile = unit
								.getString("image");
						m_writeUnits[i].m_strName = unit.getString("name");

						// 章节里的句子
						for (int j = 0; j < sentences.length(); j++) {
							JSONObject sentence = sentences.getJSONObject(j);

							String strEn = sentence.getString("En");
							String strCn = sentence.getString("Cn");
							String resMP3 = sentence.getString("mp3");

							m_writeUnits[i].m_testItems[j].m_strCn = strCn;
							m_writeUnits[i].m_testItems[j].m_strEn = strEn;
							// mp3
							if (resMP3.length() > 0) {
								if (resMP3.contains("share/")) {
									m_writeUnits[i].m_testItems[j].m_resMP3File = resMP3;
								} else {
									m_writeUnits[i].m_testItems[j].m_resMP3File = bookName
											+ "/" + resMP3;
								}
							} else {
								m_writeUnits[i].m_testItems[j].m_resMP3File = "";
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Linear search that returns the first unit whose inclusive page_begin..page_end range
		 * holds nPage; e.g. with units 1–4 and 5–8, page 5 maps to the second. Returns null when
		 * units were never loaded, none exist, or no range matches.
		 */
		public testUnit GetTestUnit(int nPage) {
			if (m_testUnits == null)
				return null;
			if (m_testUnits.length < 1)
				return null;
			for (int i = 0; i < m_testUnits.length; i++) {
				if (nPage >= m_testUnits[i].m_nPageBegin
						&& nPage <= m_testUnits[i].m_nPageEnd) {
					return m_testUnits[i];
				}
			}
			return null;
		}

		/**
		 * Same lookup as GetTestUnit, over the writing units.
		 */
		public testUnit GetWriteUnit(int nPage) {
			if (m_writeUnits == null)
				return null;
			if (m_writeUnits.length < 1)
				return null;
			for (int i = 0; i < m_writeUnits.length; i++) {
				if (nPage >= m_writeUnits[i].m_nPageBegin
						&& nPage <= m_writeUnits[i].m_nPageEnd) {
					return m_writeUnits[i];
				}
			}
			return null;
		}

		/**
		 * Reads the lists array into m_dirItems as a name plus an inclusive page range per entry.
		 */
		public void ReadJsonBookDir(String strFileName) {
			if (strFileName.isEmpty())
				return;
			m_strBookDirFileName = strFileName;
			try {
				InputStream ims = null;
				if (m_nEnc > 0) {
					ims = util.decJson(MainActivity.s_this, strFileName);
				} else {
					ims = MainActivity.s_this.getAssets().open(strFileName);
					if (ims == null) {
						return;
					}
				}

				if (ims != null)// open成功
				{
					InputStreamReader isr = new InputStreamReader(ims, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					StringBuilder builder = new StringBuilder();
					while ((line = br.readLine()) != null) {
						builder.append(line);
					}
					br.close();
					isr.close();
					JSONObject jsonRoot = new JSONObject(builder.toString());
					JSONArray array = jsonRoot.getJSONArray("lists");
					m_nTotalDirItem = array.length();
					for (int i = 0; i < array.length(); i++) {
						JSONObject dirItem = array.getJSONObject(i);
						String strName = dirItem.getString("name");
						int page_begin = dirItem.getInt("page_begin");
						int page_end = dirItem.getInt("page_end");
						// 目录项
						m_dirItems.add(i, new MyDirInfo(strName, page_begin,
								page_end));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

}
