-- The bundled database of the app, as SQL. .ci/make-db.py runs this file into an SQLite file and zips it as
-- assets/mohafez_db.zip (DataBaseAccess.copyDataBase copies its first entry). onCreate is empty, so every
-- table the app reads or writes is made here; the user tables start empty.
-- Column names are case-sensitive for the readers (Cursor.getColumnIndex): _ID everywhere except khatma (_id)
-- and the source/language tables (id); qaree.qareeID but quran_verse_download.qareeId.

PRAGMA user_version = 30;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- ===== Quran =====

CREATE TABLE sura (
	_ID INTEGER PRIMARY KEY,
	suraId INTEGER NOT NULL,
	title TEXT,                -- Arabic name
	name_en TEXT,
	verses_count INTEGER,
	pageNumber INTEGER,        -- start page
	title_encoded TEXT         -- the Arabic name as &#NNNN; entities (page header, shared image title)
);

-- one row per juz'
CREATE TABLE part (
	_ID INTEGER PRIMARY KEY,   -- juz' number
	suraId INTEGER,
	verseId INTEGER,
	pageNumber INTEGER,
	last_sura_id INTEGER,
	last_verse_id INTEGER
);

-- the portion of a sura inside a juz'
CREATE TABLE part_sura (
	_ID INTEGER PRIMARY KEY,
	part INTEGER,
	suraId INTEGER,
	pageNumber INTEGER,
	start_verse_id INTEGER,
	last_verse_id INTEGER
);

-- a page line by line; text is a string of &#NNNN; entities
CREATE TABLE quran_encoded (
	_ID INTEGER PRIMARY KEY,
	pageId INTEGER,
	lineId INTEGER,            -- 1..15 (1..8 on pages 1 and 2)
	suraId INTEGER,
	verseId INTEGER,           -- 0 for a sura header or basmala
	type INTEGER,              -- 0 sura header, 1 text, 4 basmala, 5 verse number
	text TEXT
);
CREATE INDEX quran_encoded_page ON quran_encoded (pageId);
CREATE INDEX quran_encoded_sura ON quran_encoded (suraId);

CREATE TABLE quran_verse_encoded (
	_ID INTEGER PRIMARY KEY,
	pageId INTEGER,
	suraId INTEGER,
	verseId INTEGER,
	text TEXT                  -- &#NNNN; entities
);
CREATE INDEX quran_verse_encoded_page ON quran_verse_encoded (pageId);

CREATE TABLE quran_verse (
	_ID INTEGER PRIMARY KEY,
	pageId INTEGER,
	suraId INTEGER,
	verseId INTEGER,
	text TEXT                  -- plain Arabic
);
CREATE INDEX quran_verse_page ON quran_verse (pageId);
CREATE INDEX quran_verse_sura ON quran_verse (suraId, verseId);

-- how a rewaya splits (var_type 1) or merges (var_type 2) verses of the origin text
CREATE TABLE RewayaVariants (
	_ID INTEGER PRIMARY KEY,
	ref_id INTEGER,
	rewayaId INTEGER,
	origin_id INTEGER,
	suraId INTEGER,
	verseId INTEGER,
	var_type INTEGER,
	type INTEGER,
	word_index INTEGER,
	plain_word_index INTEGER
);

-- word timings of a reader: data is a JSON array of Base64 records
CREATE TABLE Quran_Segment (
	_ID INTEGER PRIMARY KEY,
	qaree_id INTEGER,
	sura_id INTEGER,
	verse_id INTEGER,
	page INTEGER,
	data TEXT
);

-- verse rectangles of an image recitation, filled from the downloaded data.txt
CREATE TABLE verses_sections (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	recitation_id INTEGER,
	page_id INTEGER,
	sura_id INTEGER,
	verse_id INTEGER,          -- -1 sura header, 0 basmala
	line_id INTEGER,
	data TEXT                  -- Base64 of the packed rectangles
);
CREATE INDEX verses_sections_page ON verses_sections (recitation_id, page_id);

-- ===== Recitations =====

CREATE TABLE rewaya (
	_ID INTEGER PRIMARY KEY,
	rewayaId INTEGER,
	name TEXT,
	name_en TEXT,
	enabled INTEGER,
	mediaType INTEGER,         -- 0 FONT, 1 IMAGE
	origin_id INTEGER,
	data_version INTEGER,
	data_latest_version INTEGER
);

CREATE TABLE qaree (
	_ID INTEGER PRIMARY KEY,
	qareeID INTEGER,
	rewayaId INTEGER,
	name TEXT,
	name_en TEXT,
	enabled INTEGER,
	seg_enabled INTEGER
);

-- ===== User tables (empty) =====

CREATE TABLE quran_verse_progress (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	rewayaId INTEGER,
	suraId INTEGER,
	verseId INTEGER,
	ZCREATIONDATE TEXT
);

CREATE TABLE quran_verse_download (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	qareeId INTEGER,
	suraId INTEGER,
	verseId INTEGER,
	pageId INTEGER,
	sdcard INTEGER DEFAULT 0,
	downloaded INTEGER DEFAULT 0
);

CREATE TABLE quran_recorded_files (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	SURA_ID INTEGER,
	START_VERSE_ID INTEGER,
	END_VERSE_ID INTEGER,
	FILE_PATH TEXT,
	IS_UPLOADED INTEGER DEFAULT 0,
	rewayaId INTEGER,
	REMOTE_FILE_NAME TEXT
);

CREATE TABLE Bookmark (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	type TEXT,                 -- Quraan, Hadith or Mutoon
	book_id INTEGER,
	page_index INTEGER,
	verse_id INTEGER,
	article_id INTEGER,
	rewaya_id INTEGER,
	title TEXT,
	is_hadith_hierarchy INTEGER DEFAULT 0,
	mutoon_verse_list_id INTEGER DEFAULT -1,
	is_default INTEGER DEFAULT 0,
	bookmark_color INTEGER DEFAULT -6850774   -- 0xFF97772A
);

CREATE TABLE khatma (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	bookmark_id INTEGER,
	khatma_type TEXT,
	khatma_other_title TEXT,
	start_sura_id INTEGER,
	start_sura_name TEXT,
	start_verse_id INTEGER,
	start_page INTEGER,
	end_sura_id INTEGER,
	end_sura_name TEXT,
	end_verse_id INTEGER,
	end_page INTEGER,
	current_sura_id INTEGER,
	current_sura_name TEXT,
	current_verse_id INTEGER,
	current_page INTEGER,
	werd_start_sura_id INTEGER,
	werd_start_sura_name TEXT,
	werd_start_verse_id INTEGER,
	werd_start_page INTEGER,
	werd_end_sura_id INTEGER,
	werd_end_sura_name TEXT,
	werd_end_verse_id INTEGER,
	werd_end_page INTEGER,
	werd_due_date TEXT,
	khatma_start_date TEXT,    -- "y_m_d", month from 0
	duration_days INTEGER,
	done_days INTEGER DEFAULT 0,
	daily_amount INTEGER,
	daily_amount_type TEXT,
	weekdays TEXT,             -- e.g. "0,3,5"
	alarm_time_1 TEXT,
	alarm_time_2 TEXT,
	alarm_time_3 TEXT,
	notification_id INTEGER,
	notifications_created INTEGER DEFAULT 0,
	total_notifications INTEGER DEFAULT 0,
	werd_end_msg_shown INTEGER DEFAULT 0,
	is_system_defined INTEGER DEFAULT 0,
	is_active INTEGER DEFAULT 1
);

-- a Hadith note keeps its article id in pageId and the hadith in lineId; a Mutoon note its article in suraId
CREATE TABLE Note (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	type TEXT,
	book_id INTEGER,
	pageId INTEGER,
	lineId INTEGER,
	rewayaId INTEGER,
	suraId INTEGER,
	verseId INTEGER,
	text TEXT,
	title TEXT
);

CREATE TABLE drawing_path (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	type TEXT,
	book_id INTEGER,
	pageId INTEGER,
	rewayaId INTEGER,
	suraId INTEGER,
	startPointX REAL,
	startPointY REAL,
	endPointX REAL,
	endPointY REAL,
	penType TEXT,
	penColor INTEGER,
	penThickness REAL
);

CREATE TABLE line_point (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	pathId INTEGER,
	pointX REAL,
	pointY REAL
);
CREATE INDEX line_point_path ON line_point (pathId);

-- ===== Hadith =====

CREATE TABLE book (
	_ID INTEGER PRIMARY KEY,   -- the book id
	title TEXT,                -- the book's folder on the audio server
	name TEXT,
	name_en TEXT,
	origin_id INTEGER,
	articles_count INTEGER
);

-- sections; hierarchy_id is the parent's _ID (0 at the top), book_hierarchy_id the section's id on the
-- server (unique over all books)
CREATE TABLE book_hierarchy (
	_ID INTEGER PRIMARY KEY,
	book_id INTEGER,
	book_hierarchy_id INTEGER,
	hierarchy_id INTEGER,
	title TEXT,
	articles_count INTEGER     -- articles in the section and below it
);

-- a hadith; hierarchy_id is the _ID of the section holding it
CREATE TABLE article (
	_ID INTEGER PRIMARY KEY,
	article_id INTEGER,
	book_id INTEGER,
	hierarchy_id INTEGER,
	saved INTEGER DEFAULT 0,
	downloaded INTEGER DEFAULT 0
);

-- one row per hadith and each section above it (its own section first); the flags mirror article's
CREATE TABLE hierarchy_articles (
	_ID INTEGER PRIMARY KEY,
	book_id INTEGER,
	book_hierarchy_id INTEGER,
	hierarchy_id INTEGER,      -- book_hierarchy._ID of that section
	article_id INTEGER,
	saved INTEGER DEFAULT 0,
	downloaded INTEGER DEFAULT 0
);

CREATE TABLE hadith_content (
	_ID INTEGER PRIMARY KEY,
	book_id INTEGER,
	article_id INTEGER,
	text TEXT,
	sanad_index INTEGER,       -- where the matn starts; -1: all of it is sanad
	cue REAL                   -- seconds into the audio where the matn starts
);

-- ===== Mutoon =====

CREATE TABLE mutoon_book (
	_ID INTEGER PRIMARY KEY,
	mutoon_book_id INTEGER,
	title TEXT,                -- the book's folder on the audio server
	name TEXT,
	name_en TEXT,
	enabled INTEGER
);

-- sections; mutoon_hierarchy_id is the parent's _ID (0 at the top); a top section with
-- mutoon_book_hierarchy_id = -1 makes the book "special" (article index)
CREATE TABLE mutoon_hierarchy (
	_ID INTEGER PRIMARY KEY,
	mutoon_book_id INTEGER,
	mutoon_book_hierarchy_id INTEGER,
	mutoon_hierarchy_id INTEGER,
	title TEXT,
	articles_count INTEGER
);

-- mutoon_hierarchy_id is the _ID of the section holding the article
CREATE TABLE mutoon_article (
	_ID INTEGER PRIMARY KEY,
	mutoon_article_id INTEGER,
	mutoon_book_id INTEGER,
	mutoon_hierarchy_id INTEGER,
	title TEXT,
	verses_count INTEGER,
	saved_count INTEGER DEFAULT 0,
	download_count INTEGER DEFAULT 0
);

CREATE TABLE mutoon_verse (
	_ID INTEGER PRIMARY KEY,
	mutoon_book_id INTEGER,
	mutoon_article_id INTEGER,
	verse_id INTEGER,          -- 1.. within the article
	text TEXT,                 -- "right half ... left half"
	saved INTEGER DEFAULT 0,
	downloaded INTEGER DEFAULT 0
);
CREATE INDEX mutoon_verse_article ON mutoon_verse (mutoon_book_id, mutoon_article_id);

-- one row per article and each section above it (its own section first)
CREATE TABLE mutoon_hierarchy_articles (
	_ID INTEGER PRIMARY KEY,
	book_id INTEGER,
	book_hierarchy_id INTEGER,
	article_id INTEGER
);

-- ===== Interpretation, translation, languages =====

CREATE TABLE interpretation (
	_ID INTEGER PRIMARY KEY,
	SURA_ID INTEGER,
	START_VERSE_ID INTEGER,
	END_VERSE_ID INTEGER,
	TYPE INTEGER,              -- 1 topics, 2 brief meanings (= interpretation sources 1 and 2)
	INTERPRETATION_TEXT TEXT
);

-- column order matters: get_page_translation is read by position (0 _ID, 1 sura, 2 verse, 5 text)
CREATE TABLE verses_translated (
	_ID INTEGER PRIMARY KEY AUTOINCREMENT,
	sura_id INTEGER,
	verse_id INTEGER,
	page_id INTEGER,
	language_id INTEGER,
	text TEXT
);
CREATE INDEX verses_translated_page ON verses_translated (page_id, language_id);

-- audio translations; url_format takes sura and verse
CREATE TABLE translation_source (
	id INTEGER PRIMARY KEY,
	language_id INTEGER,
	title TEXT,
	ar_title TEXT,
	url_format TEXT,
	translator TEXT,
	reciter TEXT
);

-- ids 1..N without gaps (the id is a list position): 1 and 2 tafsir, 3 and up translations
CREATE TABLE interpretation_source (
	id INTEGER PRIMARY KEY,
	language_id INTEGER,
	title TEXT,
	ar_title TEXT
);

CREATE TABLE language (
	id INTEGER PRIMARY KEY,
	locale TEXT,               -- also the name of the flag drawable
	name TEXT,                 -- Arabic name
	name_en TEXT
);

-- ===== Sample data =====

-- Suras 1-114: Arabic name, English name, verse count, start page (Madani 604-page mushaf).
INSERT INTO sura (_ID, suraId, title, name_en, verses_count, pageNumber) VALUES
(1, 1, 'الفاتحة', 'Al-Fatihah', 7, 1),
(2, 2, 'البقرة', 'Al-Baqarah', 286, 2),
(3, 3, 'آل عمران', 'Al-Imran', 200, 50),
(4, 4, 'النساء', 'An-Nisa', 176, 77),
(5, 5, 'المائدة', 'Al-Ma''idah', 120, 106),
(6, 6, 'الأنعام', 'Al-An''am', 165, 128),
(7, 7, 'الأعراف', 'Al-A''raf', 206, 151),
(8, 8, 'الأنفال', 'Al-Anfal', 75, 177),
(9, 9, 'التوبة', 'At-Tawbah', 129, 187),
(10, 10, 'يونس', 'Yunus', 109, 208),
(11, 11, 'هود', 'Hud', 123, 221),
(12, 12, 'يوسف', 'Yusuf', 111, 235),
(13, 13, 'الرعد', 'Ar-Ra''d', 43, 249),
(14, 14, 'إبراهيم', 'Ibrahim', 52, 255),
(15, 15, 'الحجر', 'Al-Hijr', 99, 262),
(16, 16, 'النحل', 'An-Nahl', 128, 267),
(17, 17, 'الإسراء', 'Al-Isra', 111, 282),
(18, 18, 'الكهف', 'Al-Kahf', 110, 293),
(19, 19, 'مريم', 'Maryam', 98, 305),
(20, 20, 'طه', 'Taha', 135, 312),
(21, 21, 'الأنبياء', 'Al-Anbiya', 112, 322),
(22, 22, 'الحج', 'Al-Hajj', 78, 332),
(23, 23, 'المؤمنون', 'Al-Mu''minun', 118, 342),
(24, 24, 'النور', 'An-Nur', 64, 350),
(25, 25, 'الفرقان', 'Al-Furqan', 77, 359),
(26, 26, 'الشعراء', 'Ash-Shu''ara', 227, 367),
(27, 27, 'النمل', 'An-Naml', 93, 377),
(28, 28, 'القصص', 'Al-Qasas', 88, 385),
(29, 29, 'العنكبوت', 'Al-Ankabut', 69, 396),
(30, 30, 'الروم', 'Ar-Rum', 60, 404),
(31, 31, 'لقمان', 'Luqman', 34, 411),
(32, 32, 'السجدة', 'As-Sajdah', 30, 415),
(33, 33, 'الأحزاب', 'Al-Ahzab', 73, 418),
(34, 34, 'سبأ', 'Saba', 54, 428),
(35, 35, 'فاطر', 'Fatir', 45, 434),
(36, 36, 'يس', 'Ya-Sin', 83, 440),
(37, 37, 'الصافات', 'As-Saffat', 182, 446),
(38, 38, 'ص', 'Sad', 88, 453),
(39, 39, 'الزمر', 'Az-Zumar', 75, 458),
(40, 40, 'غافر', 'Ghafir', 85, 467),
(41, 41, 'فصلت', 'Fussilat', 54, 477),
(42, 42, 'الشورى', 'Ash-Shura', 53, 483),
(43, 43, 'الزخرف', 'Az-Zukhruf', 89, 489),
(44, 44, 'الدخان', 'Ad-Dukhan', 59, 496),
(45, 45, 'الجاثية', 'Al-Jathiyah', 37, 499),
(46, 46, 'الأحقاف', 'Al-Ahqaf', 35, 502),
(47, 47, 'محمد', 'Muhammad', 38, 507),
(48, 48, 'الفتح', 'Al-Fath', 29, 511),
(49, 49, 'الحجرات', 'Al-Hujurat', 18, 515),
(50, 50, 'ق', 'Qaf', 45, 518),
(51, 51, 'الذاريات', 'Adh-Dhariyat', 60, 520),
(52, 52, 'الطور', 'At-Tur', 49, 523),
(53, 53, 'النجم', 'An-Najm', 62, 526),
(54, 54, 'القمر', 'Al-Qamar', 55, 528),
(55, 55, 'الرحمن', 'Ar-Rahman', 78, 531),
(56, 56, 'الواقعة', 'Al-Waqi''ah', 96, 534),
(57, 57, 'الحديد', 'Al-Hadid', 29, 537),
(58, 58, 'المجادلة', 'Al-Mujadilah', 22, 542),
(59, 59, 'الحشر', 'Al-Hashr', 24, 545),
(60, 60, 'الممتحنة', 'Al-Mumtahanah', 13, 549),
(61, 61, 'الصف', 'As-Saff', 14, 551),
(62, 62, 'الجمعة', 'Al-Jumu''ah', 11, 553),
(63, 63, 'المنافقون', 'Al-Munafiqun', 11, 554),
(64, 64, 'التغابن', 'At-Taghabun', 18, 556),
(65, 65, 'الطلاق', 'At-Talaq', 12, 558),
(66, 66, 'التحريم', 'At-Tahrim', 12, 560),
(67, 67, 'الملك', 'Al-Mulk', 30, 562),
(68, 68, 'القلم', 'Al-Qalam', 52, 564),
(69, 69, 'الحاقة', 'Al-Haqqah', 52, 566),
(70, 70, 'المعارج', 'Al-Ma''arij', 44, 568),
(71, 71, 'نوح', 'Nuh', 28, 570),
(72, 72, 'الجن', 'Al-Jinn', 28, 572),
(73, 73, 'المزمل', 'Al-Muzzammil', 20, 574),
(74, 74, 'المدثر', 'Al-Muddaththir', 56, 575),
(75, 75, 'القيامة', 'Al-Qiyamah', 40, 577),
(76, 76, 'الإنسان', 'Al-Insan', 31, 578),
(77, 77, 'المرسلات', 'Al-Mursalat', 50, 580),
(78, 78, 'النبأ', 'An-Naba', 40, 582),
(79, 79, 'النازعات', 'An-Nazi''at', 46, 583),
(80, 80, 'عبس', 'Abasa', 42, 585),
(81, 81, 'التكوير', 'At-Takwir', 29, 586),
(82, 82, 'الانفطار', 'Al-Infitar', 19, 587),
(83, 83, 'المطففين', 'Al-Mutaffifin', 36, 587),
(84, 84, 'الانشقاق', 'Al-Inshiqaq', 25, 589),
(85, 85, 'البروج', 'Al-Buruj', 22, 590),
(86, 86, 'الطارق', 'At-Tariq', 17, 591),
(87, 87, 'الأعلى', 'Al-A''la', 19, 591),
(88, 88, 'الغاشية', 'Al-Ghashiyah', 26, 592),
(89, 89, 'الفجر', 'Al-Fajr', 30, 593),
(90, 90, 'البلد', 'Al-Balad', 20, 594),
(91, 91, 'الشمس', 'Ash-Shams', 15, 595),
(92, 92, 'الليل', 'Al-Layl', 21, 595),
(93, 93, 'الضحى', 'Ad-Duha', 11, 596),
(94, 94, 'الشرح', 'Ash-Sharh', 8, 596),
(95, 95, 'التين', 'At-Tin', 8, 597),
(96, 96, 'العلق', 'Al-Alaq', 19, 597),
(97, 97, 'القدر', 'Al-Qadr', 5, 598),
(98, 98, 'البينة', 'Al-Bayyinah', 8, 598),
(99, 99, 'الزلزلة', 'Az-Zalzalah', 8, 599),
(100, 100, 'العاديات', 'Al-Adiyat', 11, 599),
(101, 101, 'القارعة', 'Al-Qari''ah', 11, 600),
(102, 102, 'التكاثر', 'At-Takathur', 8, 600),
(103, 103, 'العصر', 'Al-Asr', 3, 601),
(104, 104, 'الهمزة', 'Al-Humazah', 9, 601),
(105, 105, 'الفيل', 'Al-Fil', 5, 601),
(106, 106, 'قريش', 'Quraysh', 4, 602),
(107, 107, 'الماعون', 'Al-Ma''un', 7, 602),
(108, 108, 'الكوثر', 'Al-Kawthar', 3, 602),
(109, 109, 'الكافرون', 'Al-Kafirun', 6, 603),
(110, 110, 'النصر', 'An-Nasr', 3, 603),
(111, 111, 'المسد', 'Al-Masad', 5, 603),
(112, 112, 'الإخلاص', 'Al-Ikhlas', 4, 604),
(113, 113, 'الفلق', 'Al-Falaq', 5, 604),
(114, 114, 'الناس', 'An-Nas', 6, 604);

-- Parts (juz') 1-30: first verse and page, last verse (the starts match Quarters.quarterPages).
INSERT INTO part (_ID, suraId, verseId, pageNumber, last_sura_id, last_verse_id) VALUES
(1, 1, 1, 1, 2, 141),
(2, 2, 142, 22, 2, 252),
(3, 2, 253, 42, 3, 92),
(4, 3, 93, 62, 4, 23),
(5, 4, 24, 82, 4, 147),
(6, 4, 148, 102, 5, 81),
(7, 5, 82, 121, 6, 110),
(8, 6, 111, 142, 7, 87),
(9, 7, 88, 162, 8, 40),
(10, 8, 41, 182, 9, 92),
(11, 9, 93, 201, 11, 5),
(12, 11, 6, 222, 12, 52),
(13, 12, 53, 242, 14, 52),
(14, 15, 1, 262, 16, 128),
(15, 17, 1, 282, 18, 74),
(16, 18, 75, 302, 20, 135),
(17, 21, 1, 322, 22, 78),
(18, 23, 1, 342, 25, 20),
(19, 25, 21, 362, 27, 55),
(20, 27, 56, 382, 29, 45),
(21, 29, 46, 402, 33, 30),
(22, 33, 31, 422, 36, 27),
(23, 36, 28, 442, 39, 31),
(24, 39, 32, 462, 41, 46),
(25, 41, 47, 482, 45, 37),
(26, 46, 1, 502, 51, 30),
(27, 51, 31, 522, 57, 29),
(28, 58, 1, 542, 66, 12),
(29, 67, 1, 562, 77, 50),
(30, 78, 1, 582, 114, 6);

-- The suras of each part, with the page where the part's portion of the sura begins.
INSERT INTO part_sura (_ID, part, suraId, pageNumber, start_verse_id, last_verse_id) VALUES
(1, 1, 1, 1, 1, 7),
(2, 1, 2, 2, 1, 141),
(3, 2, 2, 22, 142, 252),
(4, 3, 2, 42, 253, 286),
(5, 3, 3, 50, 1, 92),
(6, 4, 3, 62, 93, 200),
(7, 4, 4, 77, 1, 23),
(8, 5, 4, 82, 24, 147),
(9, 6, 4, 102, 148, 176),
(10, 6, 5, 106, 1, 81),
(11, 7, 5, 121, 82, 120),
(12, 7, 6, 128, 1, 110),
(13, 8, 6, 142, 111, 165),
(14, 8, 7, 151, 1, 87),
(15, 9, 7, 162, 88, 206),
(16, 9, 8, 177, 1, 40),
(17, 10, 8, 182, 41, 75),
(18, 10, 9, 187, 1, 92),
(19, 11, 9, 201, 93, 129),
(20, 11, 10, 208, 1, 109),
(21, 11, 11, 221, 1, 5),
(22, 12, 11, 222, 6, 123),
(23, 12, 12, 235, 1, 52),
(24, 13, 12, 242, 53, 111),
(25, 13, 13, 249, 1, 43),
(26, 13, 14, 255, 1, 52),
(27, 14, 15, 262, 1, 99),
(28, 14, 16, 267, 1, 128),
(29, 15, 17, 282, 1, 111),
(30, 15, 18, 293, 1, 74),
(31, 16, 18, 302, 75, 110),
(32, 16, 19, 305, 1, 98),
(33, 16, 20, 312, 1, 135),
(34, 17, 21, 322, 1, 112),
(35, 17, 22, 332, 1, 78),
(36, 18, 23, 342, 1, 118),
(37, 18, 24, 350, 1, 64),
(38, 18, 25, 359, 1, 20),
(39, 19, 25, 362, 21, 77),
(40, 19, 26, 367, 1, 227),
(41, 19, 27, 377, 1, 55),
(42, 20, 27, 382, 56, 93),
(43, 20, 28, 385, 1, 88),
(44, 20, 29, 396, 1, 45),
(45, 21, 29, 402, 46, 69),
(46, 21, 30, 404, 1, 60),
(47, 21, 31, 411, 1, 34),
(48, 21, 32, 415, 1, 30),
(49, 21, 33, 418, 1, 30),
(50, 22, 33, 422, 31, 73),
(51, 22, 34, 428, 1, 54),
(52, 22, 35, 434, 1, 45),
(53, 22, 36, 440, 1, 27),
(54, 23, 36, 442, 28, 83),
(55, 23, 37, 446, 1, 182),
(56, 23, 38, 453, 1, 88),
(57, 23, 39, 458, 1, 31),
(58, 24, 39, 462, 32, 75),
(59, 24, 40, 467, 1, 85),
(60, 24, 41, 477, 1, 46),
(61, 25, 41, 482, 47, 54),
(62, 25, 42, 483, 1, 53),
(63, 25, 43, 489, 1, 89),
(64, 25, 44, 496, 1, 59),
(65, 25, 45, 499, 1, 37),
(66, 26, 46, 502, 1, 35),
(67, 26, 47, 507, 1, 38),
(68, 26, 48, 511, 1, 29),
(69, 26, 49, 515, 1, 18),
(70, 26, 50, 518, 1, 45),
(71, 26, 51, 520, 1, 30),
(72, 27, 51, 522, 31, 60),
(73, 27, 52, 523, 1, 49),
(74, 27, 53, 526, 1, 62),
(75, 27, 54, 528, 1, 55),
(76, 27, 55, 531, 1, 78),
(77, 27, 56, 534, 1, 96),
(78, 27, 57, 537, 1, 29),
(79, 28, 58, 542, 1, 22),
(80, 28, 59, 545, 1, 24),
(81, 28, 60, 549, 1, 13),
(82, 28, 61, 551, 1, 14),
(83, 28, 62, 553, 1, 11),
(84, 28, 63, 554, 1, 11),
(85, 28, 64, 556, 1, 18),
(86, 28, 65, 558, 1, 12),
(87, 28, 66, 560, 1, 12),
(88, 29, 67, 562, 1, 30),
(89, 29, 68, 564, 1, 52),
(90, 29, 69, 566, 1, 52),
(91, 29, 70, 568, 1, 44),
(92, 29, 71, 570, 1, 28),
(93, 29, 72, 572, 1, 28),
(94, 29, 73, 574, 1, 20),
(95, 29, 74, 575, 1, 56),
(96, 29, 75, 577, 1, 40),
(97, 29, 76, 578, 1, 31),
(98, 29, 77, 580, 1, 50),
(99, 30, 78, 582, 1, 40),
(100, 30, 79, 583, 1, 46),
(101, 30, 80, 585, 1, 42),
(102, 30, 81, 586, 1, 29),
(103, 30, 82, 587, 1, 19),
(104, 30, 83, 587, 1, 36),
(105, 30, 84, 589, 1, 25),
(106, 30, 85, 590, 1, 22),
(107, 30, 86, 591, 1, 17),
(108, 30, 87, 591, 1, 19),
(109, 30, 88, 592, 1, 26),
(110, 30, 89, 593, 1, 30),
(111, 30, 90, 594, 1, 20),
(112, 30, 91, 595, 1, 15),
(113, 30, 92, 595, 1, 21),
(114, 30, 93, 596, 1, 11),
(115, 30, 94, 596, 1, 8),
(116, 30, 95, 597, 1, 8),
(117, 30, 96, 597, 1, 19),
(118, 30, 97, 598, 1, 5),
(119, 30, 98, 598, 1, 8),
(120, 30, 99, 599, 1, 8),
(121, 30, 100, 599, 1, 11),
(122, 30, 101, 600, 1, 11),
(123, 30, 102, 600, 1, 8),
(124, 30, 103, 601, 1, 3),
(125, 30, 104, 601, 1, 9),
(126, 30, 105, 601, 1, 5),
(127, 30, 106, 602, 1, 4),
(128, 30, 107, 602, 1, 7),
(129, 30, 108, 602, 1, 3),
(130, 30, 109, 603, 1, 6),
(131, 30, 110, 603, 1, 3),
(132, 30, 111, 603, 1, 5),
(133, 30, 112, 604, 1, 4),
(134, 30, 113, 604, 1, 5),
(135, 30, 114, 604, 1, 6);

-- Pages 1-2 line by line (pages 1 and 2 have 8 lines). type 0 sura header, 4 basmala, 1 text;
-- a verse's last piece ends with the end-of-verse sign U+06DD, which the reader replaces with the
-- verse number. Written here in plain Arabic; the UPDATE at the end stores it as &#NNNN; entities.
INSERT INTO quran_encoded (_ID, pageId, lineId, suraId, verseId, type, text) VALUES
(1, 1, 1, 1, 0, 0, 'سورة الفاتحة'),
(2, 1, 2, 1, 1, 1, 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ ۝'),
(3, 1, 3, 1, 2, 1, 'الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ ۝'),
(4, 1, 4, 1, 3, 1, 'الرَّحْمَٰنِ الرَّحِيمِ ۝'),
(5, 1, 4, 1, 4, 1, 'مَالِكِ يَوْمِ الدِّينِ ۝'),
(6, 1, 5, 1, 5, 1, 'إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ ۝'),
(7, 1, 6, 1, 6, 1, 'اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ ۝'),
(8, 1, 7, 1, 7, 1, 'صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ'),
(9, 1, 8, 1, 7, 1, 'عَلَيْهِمْ وَلَا الضَّالِّينَ ۝'),
(10, 2, 1, 2, 0, 0, 'سورة البقرة'),
(11, 2, 2, 2, 0, 4, 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ'),
(12, 2, 3, 2, 1, 1, 'الم ۝'),
(13, 2, 3, 2, 2, 1, 'ذَٰلِكَ الْكِتَابُ لَا رَيْبَ فِيهِ'),
(14, 2, 4, 2, 2, 1, 'هُدًى لِلْمُتَّقِينَ ۝'),
(15, 2, 4, 2, 3, 1, 'الَّذِينَ يُؤْمِنُونَ بِالْغَيْبِ'),
(16, 2, 5, 2, 3, 1, 'وَيُقِيمُونَ الصَّلَاةَ وَمِمَّا رَزَقْنَاهُمْ يُنْفِقُونَ ۝'),
(17, 2, 6, 2, 4, 1, 'وَالَّذِينَ يُؤْمِنُونَ بِمَا أُنْزِلَ إِلَيْكَ وَمَا أُنْزِلَ مِنْ قَبْلِكَ'),
(18, 2, 7, 2, 4, 1, 'وَبِالْآخِرَةِ هُمْ يُوقِنُونَ ۝'),
(19, 2, 7, 2, 5, 1, 'أُولَٰئِكَ عَلَىٰ هُدًى مِنْ رَبِّهِمْ'),
(20, 2, 8, 2, 5, 1, 'وَأُولَٰئِكَ هُمُ الْمُفْلِحُونَ ۝');

-- Whole verses of pages 1-2, and page 6 verse 37 (the reader sizes its font with it).
INSERT INTO quran_verse_encoded (_ID, pageId, suraId, verseId, text) VALUES
(1, 1, 1, 1, 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ ۝'),
(2, 1, 1, 2, 'الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ ۝'),
(3, 1, 1, 3, 'الرَّحْمَٰنِ الرَّحِيمِ ۝'),
(4, 1, 1, 4, 'مَالِكِ يَوْمِ الدِّينِ ۝'),
(5, 1, 1, 5, 'إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ ۝'),
(6, 1, 1, 6, 'اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ ۝'),
(7, 1, 1, 7, 'صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ ۝'),
(8, 2, 2, 1, 'الم ۝'),
(9, 2, 2, 2, 'ذَٰلِكَ الْكِتَابُ لَا رَيْبَ فِيهِ هُدًى لِلْمُتَّقِينَ ۝'),
(10, 2, 2, 3, 'الَّذِينَ يُؤْمِنُونَ بِالْغَيْبِ وَيُقِيمُونَ الصَّلَاةَ وَمِمَّا رَزَقْنَاهُمْ يُنْفِقُونَ ۝'),
(11, 2, 2, 4, 'وَالَّذِينَ يُؤْمِنُونَ بِمَا أُنْزِلَ إِلَيْكَ وَمَا أُنْزِلَ مِنْ قَبْلِكَ وَبِالْآخِرَةِ هُمْ يُوقِنُونَ ۝'),
(12, 2, 2, 5, 'أُولَٰئِكَ عَلَىٰ هُدًى مِنْ رَبِّهِمْ وَأُولَٰئِكَ هُمُ الْمُفْلِحُونَ ۝'),
(13, 6, 2, 37, 'فَتَلَقَّىٰ آدَمُ مِنْ رَبِّهِ كَلِمَاتٍ فَتَابَ عَلَيْهِ إِنَّهُ هُوَ التَّوَّابُ الرَّحِيمُ ۝');
INSERT INTO quran_verse (_ID, pageId, suraId, verseId, text) VALUES
(1, 1, 1, 1, 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ'),
(2, 1, 1, 2, 'الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ'),
(3, 1, 1, 3, 'الرَّحْمَٰنِ الرَّحِيمِ'),
(4, 1, 1, 4, 'مَالِكِ يَوْمِ الدِّينِ'),
(5, 1, 1, 5, 'إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ'),
(6, 1, 1, 6, 'اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ'),
(7, 1, 1, 7, 'صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ'),
(8, 2, 2, 1, 'الم'),
(9, 2, 2, 2, 'ذَٰلِكَ الْكِتَابُ لَا رَيْبَ فِيهِ هُدًى لِلْمُتَّقِينَ'),
(10, 2, 2, 3, 'الَّذِينَ يُؤْمِنُونَ بِالْغَيْبِ وَيُقِيمُونَ الصَّلَاةَ وَمِمَّا رَزَقْنَاهُمْ يُنْفِقُونَ'),
(11, 2, 2, 4, 'وَالَّذِينَ يُؤْمِنُونَ بِمَا أُنْزِلَ إِلَيْكَ وَمَا أُنْزِلَ مِنْ قَبْلِكَ وَبِالْآخِرَةِ هُمْ يُوقِنُونَ'),
(12, 2, 2, 5, 'أُولَٰئِكَ عَلَىٰ هُدًى مِنْ رَبِّهِمْ وَأُولَٰئِكَ هُمُ الْمُفْلِحُونَ'),
(13, 6, 2, 37, 'فَتَلَقَّىٰ آدَمُ مِنْ رَبِّهِ كَلِمَاتٍ فَتَابَ عَلَيْهِ إِنَّهُ هُوَ التَّوَّابُ الرَّحِيمُ');

-- Recitations: 1 Hafs (font), 2 Warsh (font), 37 Hafs tajweed pages (images, stored under 1 once installed).
INSERT INTO rewaya (_ID, rewayaId, name, name_en, enabled, mediaType, origin_id, data_version, data_latest_version) VALUES
(1, 1, 'حفص عن عاصم', 'Hafs an Assem', 1, 0, 1, 1, 1),
(2, 2, 'ورش عن نافع', 'Warsh an Nafi', 1, 0, 1, 1, 1),
(3, 37, 'مصحف التجويد', 'Tajweed Mushaf', 1, 1, 1, 1, 1);

-- Readers: 105 is the default reader.
INSERT INTO qaree (_ID, qareeID, rewayaId, name, name_en, enabled, seg_enabled) VALUES
(1, 105, 1, 'قارئ رواية حفص', 'Hafs reader', 1, 0),
(2, 106, 2, 'قارئ رواية ورش', 'Warsh reader', 1, 0);

-- Hadith book 1 with one section and two hadith.
INSERT INTO book (_ID, title, name, name_en, origin_id, articles_count) VALUES
(1, 'nawawi40', 'مختارات من الأربعين النووية', 'Selections from An-Nawawi''s Forty', 1, 2);
INSERT INTO book_hierarchy (_ID, book_id, book_hierarchy_id, hierarchy_id, title, articles_count) VALUES
(1, 1, 1, 0, 'أحاديث مختارة', 2);
INSERT INTO article (_ID, article_id, book_id, hierarchy_id, saved, downloaded) VALUES
(1, 1, 1, 1, 0, 0),
(2, 2, 1, 1, 0, 0);
INSERT INTO hierarchy_articles (_ID, book_id, book_hierarchy_id, hierarchy_id, article_id, saved, downloaded) VALUES
(1, 1, 1, 1, 1, 0, 0),
(2, 1, 1, 1, 2, 0, 0);

-- Mutoon book 2 (its own id, apart from the hadith book) with a special section and two articles.
INSERT INTO mutoon_book (_ID, mutoon_book_id, title, name, name_en, enabled) VALUES
(1, 2, 'alfiya', 'ألفية ابن مالك', 'Alfiyyat Ibn Malik', 1);
INSERT INTO mutoon_hierarchy (_ID, mutoon_book_id, mutoon_book_hierarchy_id, mutoon_hierarchy_id, title, articles_count) VALUES
(1, 2, -1, 0, 'أبواب الألفية', 2);
INSERT INTO mutoon_hierarchy_articles (_ID, book_id, book_hierarchy_id, article_id) VALUES
(1, 2, -1, 1),
(2, 2, -1, 2);

-- Languages, sources.
INSERT INTO language (id, locale, name, name_en) VALUES
(1, 'ar', 'العربية', 'Arabic'),
(2, 'en', 'الإنجليزية', 'English'),
(3, 'es', 'الإسبانية', 'Spanish'),
(4, 'pt', 'البرتغالية', 'Portuguese'),
(5, 'ur', 'الأردية', 'Urdu');

INSERT INTO interpretation_source (id, language_id, title, ar_title) VALUES
(1, 1, 'Topics', 'المواضيع'),
(2, 1, 'Brief meanings', 'المعاني الموجزة'),
(3, 2, 'English meanings', 'المعاني بالإنجليزية');

INSERT INTO translation_source (id, language_id, title, ar_title, url_format, translator, reciter) VALUES
(1, 2, 'English (audio)', 'الإنجليزية (صوت)', 'http://audio.quran-app.example/translation/en/%03d%03d.mp3', 'Sample meanings', 'Sample voice');

-- Interpretation: TYPE 1 topics, TYPE 2 brief meanings (sources 1 and 2).
INSERT INTO interpretation (_ID, SURA_ID, START_VERSE_ID, END_VERSE_ID, TYPE, INTERPRETATION_TEXT) VALUES
(1, 1, 1, 7, 1, 'فاتحة الكتاب: حمد الله والثناء عليه، وإفراده بالعبادة والاستعانة، وسؤاله الهداية إلى الصراط المستقيم.'),
(2, 2, 1, 5, 1, 'صفات المتقين الذين يهتدون بالكتاب: الإيمان بالغيب، وإقامة الصلاة، والإنفاق، والإيمان بما أنزل، واليقين بالآخرة.'),
(3, 1, 1, 1, 2, 'أبدأ قراءتي باسم الله، مستعينا به، وهو الرحمن الرحيم.'),
(4, 1, 2, 4, 2, 'الثناء كله لله رب الخلائق، الذي وسعت رحمته كل شيء، وهو وحده المالك ليوم الحساب والجزاء.'),
(5, 1, 5, 5, 2, 'نخصك وحدك بالعبادة، ونخصك وحدك بطلب العون.'),
(6, 1, 6, 7, 2, 'دلنا على الطريق المستقيم وثبتنا عليه، طريق من أنعمت عليهم، لا طريق المغضوب عليهم ولا الضالين.'),
(7, 2, 1, 2, 2, 'حروف مقطعة افتتحت بها السورة. هذا القرآن لا شك أنه من عند الله، وهو هداية للمتقين.'),
(8, 2, 3, 5, 2, 'من صفات المتقين: يؤمنون بالغيب، ويقيمون الصلاة، وينفقون مما رزقهم الله، ويؤمنون بما أنزل من الكتب، ويوقنون بالآخرة؛ أولئك على هدى من ربهم، وهم الفائزون.');

-- English meanings of pages 1-2 (language 2, source 3).
INSERT INTO verses_translated (_ID, sura_id, verse_id, page_id, language_id, text) VALUES
(1, 1, 1, 1, 2, 'In the name of God, the Most Gracious, the Most Merciful.'),
(2, 1, 2, 1, 2, 'All praise belongs to God, Lord of all the worlds,'),
(3, 1, 3, 1, 2, 'the Most Gracious, the Most Merciful,'),
(4, 1, 4, 1, 2, 'Master of the Day of Judgement.'),
(5, 1, 5, 1, 2, 'You alone we worship, and You alone we ask for help.'),
(6, 1, 6, 1, 2, 'Guide us along the straight path,'),
(7, 1, 7, 1, 2, 'the path of those You have blessed, not of those who have earned anger, nor of those who have gone astray.'),
(8, 2, 1, 2, 2, 'Alif. Lam. Mim.'),
(9, 2, 2, 2, 2, 'That is the Book in which there is no doubt, a guidance for those mindful of God,'),
(10, 2, 3, 2, 2, 'who believe in the unseen, keep up the prayer and give out of what We have provided for them,'),
(11, 2, 4, 2, 2, 'who believe in what has been sent down to you and what was sent down before you, and are certain of the Hereafter.'),
(12, 2, 5, 2, 2, 'They follow guidance from their Lord, and they are the ones who succeed.');

-- Hadith book 1: sanad_index is where the matn starts in text (the sanad is text before it).
INSERT INTO hadith_content (_ID, book_id, article_id, text, sanad_index, cue) VALUES
(1, 1, 1, 'عن أمير المؤمنين أبي حفص عمر بن الخطاب رضي الله عنه قال: سمعت رسول الله صلى الله عليه وسلم يقول: إنما الأعمال بالنيات، وإنما لكل امرئ ما نوى، فمن كانت هجرته إلى الله ورسوله فهجرته إلى الله ورسوله، ومن كانت هجرته لدنيا يصيبها أو امرأة ينكحها فهجرته إلى ما هاجر إليه.', 97, 6.5),
(2, 1, 2, 'عن أبي هريرة رضي الله عنه قال: قال رسول الله صلى الله عليه وسلم: من حسن إسلام المرء تركه ما لا يعنيه.', 65, 4.0);

-- Mutoon book 2: verses are "right half ... left half".
INSERT INTO mutoon_article (_ID, mutoon_article_id, mutoon_book_id, mutoon_hierarchy_id, title, verses_count, saved_count, download_count) VALUES
(1, 1, 2, 1, 'المقدمة', 7, 0, 0),
(2, 2, 2, 1, 'الكلام وما يتألف منه', 7, 0, 0);
INSERT INTO mutoon_verse (_ID, mutoon_book_id, mutoon_article_id, verse_id, text, saved, downloaded) VALUES
(1, 2, 1, 1, 'قَالَ مُحَمَّدٌ هُوَ ابْنُ مَالِكِ ... أَحْمَدُ رَبِّي اللَّهَ خَيْرَ مَالِكِ', 0, 0),
(2, 2, 1, 2, 'مُصَلِّيًا عَلَى النَّبِيِّ الْمُصْطَفَى ... وَآلِهِ الْمُسْتَكْمِلِينَ الشَّرَفَا', 0, 0),
(3, 2, 1, 3, 'وَأَسْتَعِينُ اللَّهَ فِي أَلْفِيَّهْ ... مَقَاصِدُ النَّحْوِ بِهَا مَحْوِيَّهْ', 0, 0),
(4, 2, 1, 4, 'تُقَرِّبُ الْأَقْصَى بِلَفْظٍ مُوجَزِ ... وَتَبْسُطُ الْبَذْلَ بِوَعْدٍ مُنْجَزِ', 0, 0),
(5, 2, 1, 5, 'وَتَقْتَضِي رِضًا بِغَيْرِ سُخْطِ ... فَائِقَةً أَلْفِيَّةَ ابْنِ مُعْطِي', 0, 0),
(6, 2, 1, 6, 'وَهْوَ بِسَبْقٍ حَائِزٌ تَفْضِيلَا ... مُسْتَوْجِبٌ ثَنَائِيَ الْجَمِيلَا', 0, 0),
(7, 2, 1, 7, 'وَاللَّهُ يَقْضِي بِهِبَاتٍ وَافِرَهْ ... لِي وَلَهُ فِي دَرَجَاتِ الْآخِرَهْ', 0, 0),
(8, 2, 2, 1, 'كَلَامُنَا لَفْظٌ مُفِيدٌ كَاسْتَقِمْ ... وَاسْمٌ وَفِعْلٌ ثُمَّ حَرْفٌ الْكَلِمْ', 0, 0),
(9, 2, 2, 2, 'وَاحِدُهُ كَلِمَةٌ وَالْقَوْلُ عَمّْ ... وَكِلْمَةٌ بِهَا كَلَامٌ قَدْ يُؤَمّْ', 0, 0),
(10, 2, 2, 3, 'بِالْجَرِّ وَالتَّنْوِينِ وَالنِّدَا وَأَلْ ... وَمُسْنَدٍ لِلِاسْمِ تَمْيِيزٌ حَصَلْ', 0, 0),
(11, 2, 2, 4, 'بِتَا فَعَلْتَ وَأَتَتْ وَيَا افْعَلِي ... وَنُونِ أَقْبِلَنَّ فِعْلٌ يَنْجَلِي', 0, 0),
(12, 2, 2, 5, 'سِوَاهُمَا الْحَرْفُ كَهَلْ وَفِي وَلَمْ ... فِعْلٌ مُضَارِعٌ يَلِي لَمْ كَيَشَمْ', 0, 0),
(13, 2, 2, 6, 'وَمَاضِيَ الْأَفْعَالِ بِالتَّا مِزْ وَسِمْ ... بِالنُّونِ فِعْلَ الْأَمْرِ إِنْ أَمْرٌ فُهِمْ', 0, 0),
(14, 2, 2, 7, 'وَالْأَمْرُ إِنْ لَمْ يَكُ لِلنُّونِ مَحَلّْ ... فِيهِ هُوَ اسْمٌ نَحْوُ صَهْ وَحَيَّهَلْ', 0, 0);

-- ===== Store the Quran text as entities =====
-- Each character becomes &#NNNN; with its decimal code point (Helper.decodeUnicodeSequence turns it back).

UPDATE quran_encoded SET text = (
	WITH RECURSIVE c(i, s) AS (
		SELECT 1, ''
		UNION ALL
		SELECT i + 1, s || '&#' || unicode(substr(quran_encoded.text, i, 1)) || ';' FROM c
		WHERE i <= length(quran_encoded.text))
	SELECT s FROM c ORDER BY i DESC LIMIT 1);

UPDATE quran_verse_encoded SET text = (
	WITH RECURSIVE c(i, s) AS (
		SELECT 1, ''
		UNION ALL
		SELECT i + 1, s || '&#' || unicode(substr(quran_verse_encoded.text, i, 1)) || ';' FROM c
		WHERE i <= length(quran_verse_encoded.text))
	SELECT s FROM c ORDER BY i DESC LIMIT 1);

UPDATE sura SET title_encoded = (
	WITH RECURSIVE c(i, s) AS (
		SELECT 1, ''
		UNION ALL
		SELECT i + 1, s || '&#' || unicode(substr(sura.title, i, 1)) || ';' FROM c
		WHERE i <= length(sura.title))
	SELECT s FROM c ORDER BY i DESC LIMIT 1);

-- Mutoon book 3 with an ordinary (not special) section: the section screens of progress, index and audio.
-- Its article id (3) is apart from book 2's.
INSERT INTO mutoon_book (_ID, mutoon_book_id, title, name, name_en, enabled) VALUES
(2, 3, 'tuhfa', 'تحفة الأطفال', 'Tuhfat al-Atfal', 1);
INSERT INTO mutoon_hierarchy (_ID, mutoon_book_id, mutoon_book_hierarchy_id, mutoon_hierarchy_id, title, articles_count) VALUES
(2, 3, 1, 0, 'المقدمة', 1);
INSERT INTO mutoon_hierarchy_articles (_ID, book_id, book_hierarchy_id, article_id) VALUES
(3, 3, 1, 3);
INSERT INTO mutoon_article (_ID, mutoon_article_id, mutoon_book_id, mutoon_hierarchy_id, title, verses_count, saved_count, download_count) VALUES
(3, 3, 3, 2, 'المقدمة', 4, 0, 0);
INSERT INTO mutoon_verse (_ID, mutoon_book_id, mutoon_article_id, verse_id, text, saved, downloaded) VALUES
(15, 3, 3, 1, 'يَقُولُ رَاجِي رَحْمَةِ الْغَفُورِ ... دَوْمًا سُلَيْمَانُ هُوَ الْجَمْزُورِي', 0, 0),
(16, 3, 3, 2, 'الْحَمْدُ لِلَّهِ مُصَلِّيًا عَلَى ... مُحَمَّدٍ وَآلِهِ وَمَنْ تَلَا', 0, 0),
(17, 3, 3, 3, 'وَبَعْدُ هَذَا النَّظْمُ لِلْمُرِيدِ ... فِي النُّونِ وَالتَّنْوِينِ وَالْمُدُودِ', 0, 0),
(18, 3, 3, 4, 'سَمَّيْتُهُ بِتُحْفَةِ الْأَطْفَالِ ... عَنْ شَيْخِنَا الْمِيهِيِّ ذِي الْكَمَالِ', 0, 0);

-- Word timings of verse 1:2 read by the Hafs reader (qaree 105 reads the rows of 103): each Base64 record
-- holds the start (3 bytes), the length (2 bytes) and the word (2 bytes), low byte first: 100+300 ms word 0, 400+600 ms word 1.
INSERT INTO Quran_Segment (_ID, qaree_id, sura_id, verse_id, page, data) VALUES
(1, 103, 1, 2, 1, '["ZAAALAEAAA==","kAEAWAIBAA=="]');
