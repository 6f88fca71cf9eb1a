package com.elrivia.service.modal.perscreption;

/** Outcome of the last consultation prescription: whether it closed, and its PDF files. */
public class FinalClass {
    public static boolean is_close_prescription = false;
    public static String file_name1 = "";
    public static String file_name2 = "";
}
