#!/usr/bin/env python3
"""Builds the app's databases from src/main/db/mohafez_db.sql.

usage: python3 .ci/make-db.py <projectdir> <outdir>

<outdir>/assets/mohafez_db.zip          first entry: the SQLite file made from the SQL (the bundled database)
<outdir>/search/mohafez_search_db.zip   first entry: the search database (quran_search, hadith_search,
                                         mutoon_search), filled from the verse, hadith and matn text of the
                                         database above, with the diacritics taken out
"""
import os
import re
import sqlite3
import sys
import zipfile

# harakat, superscript alef, Quranic marks and tatweel: the search matches the bare letters
DIACRITICS = re.compile('[\u0610-\u061a\u0640\u064b-\u065f\u0670\u06d6-\u06ed]')


def bare(text):
    return DIACRITICS.sub('', text or '')


def make_sqlite(path, sql):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript(sql)
    db.commit()
    db.execute('VACUUM')
    db.close()


def make_search(path, main):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript('''
        CREATE TABLE quran_search (pageId INTEGER, suraId INTEGER, verseId INTEGER, text TEXT);
        CREATE TABLE hadith_search (book_id INTEGER, article_id INTEGER, text TEXT);
        CREATE TABLE mutoon_search (mutoon_book_id INTEGER, mutoon_article_id INTEGER, verse_id INTEGER, text TEXT);
    ''')
    src = sqlite3.connect(main)
    db.executemany('INSERT INTO quran_search VALUES (?, ?, ?, ?)',
                   [(p, s, v, bare(t)) for p, s, v, t in src.execute(
                       'SELECT pageId, suraId, verseId, text FROM quran_verse ORDER BY suraId, verseId')])
    db.executemany('INSERT INTO hadith_search VALUES (?, ?, ?)',
                   [(b, a, bare(t)) for b, a, t in src.execute(
                       'SELECT book_id, article_id, text FROM hadith_content ORDER BY book_id, article_id')])
    db.executemany('INSERT INTO mutoon_search VALUES (?, ?, ?, ?)',
                   [(b, a, v, bare(t)) for b, a, v, t in src.execute(
                       'SELECT mutoon_book_id, mutoon_article_id, verse_id, text FROM mutoon_verse'
                       ' ORDER BY mutoon_book_id, mutoon_article_id, verse_id')])
    src.close()
    db.commit()
    db.close()


def zip_one(zip_path, entry, path):
    os.makedirs(os.path.dirname(zip_path), exist_ok=True)
    info = zipfile.ZipInfo(entry, date_time=(1980, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    with zipfile.ZipFile(zip_path, 'w') as z, open(path, 'rb') as f:
        z.writestr(info, f.read())


def main():
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    project, out = sys.argv[1], os.path.abspath(sys.argv[2])
    work = os.path.join(out, 'db')
    os.makedirs(work, exist_ok=True)
    with open(os.path.join(project, 'src', 'main', 'db', 'mohafez_db.sql'), encoding='utf-8') as f:
        sql = f.read()
    main_db = os.path.join(work, 'mohafez_db')
    search_db = os.path.join(work, 'mohafez_search_db')
    make_sqlite(main_db, sql)
    make_search(search_db, main_db)
    zip_one(os.path.join(out, 'assets', 'mohafez_db.zip'), 'mohafez_db', main_db)
    zip_one(os.path.join(out, 'search', 'mohafez_search_db.zip'), 'mohafez_search_db', search_db)


if __name__ == '__main__':
    main()
