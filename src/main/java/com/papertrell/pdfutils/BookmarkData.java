package com.papertrell.pdfutils;

/**
 * One bookmark: a zero-based page of the PDF at filePath.
 */
public class BookmarkData {
    public String filePath;
    public String bookName;
    public int page;
    public String markName;
    public String addTime;
}
