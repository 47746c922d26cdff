package com.symelio.babyschool.ZXing;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Wraps a parsed barcode result and exposes its type and display text.
 */
public class ResultHandler {


  private ParsedResult result;




  public ResultHandler(ParsedResult result) {
    this.result = result;
  }

  public final ParsedResultType getType() {
    return result.getType();
  }


  public CharSequence getDisplayContents() {
    String contents = result.getDisplayResult();
    // Removes carriage returns so CRLF text shows single line breaks. A null display result would
    // throw here.
    return contents.replace("\r", "");
  }

}
