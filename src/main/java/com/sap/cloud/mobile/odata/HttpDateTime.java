/*
 * Holds a calendar date and time read from or written as an HTTP date header, plus a signed minute
 * offset. parse walks the text with a DateTimeParser and picks one of three layouts from the
 * length of the leading weekday name and the character after it. It reads the fields and builds
 * the value through of, which range-checks each field before _new stores it. The parsed weekday
 * must match the one computed from the date, and any failure yields null. toString prints the
 * fields as stored, while toGlobal applies the offset and normalizes.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Assert;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.IntFunction;
import com.sap.cloud.mobile.odata.core.StringFunction;

public class HttpDateTime
  {
  private HttpDateTime()
    {
    }

  public int getDay()
    {
    return _day;
    }

  public int getDayOfWeek()
    {
    // Converts the date to a day number, shifts it by 2, reduces it modulo 7 and adds 1. parse
    // compares this with parseWeekday's numbering and toString passes it to DayOfWeek, so both
    // rely on the same scale with Monday as 1.
    return (int) ((DateNumber.fromFields(_year, _month, _day) + 2) % 7) + 1;
    }

  public int getDayOfYear()
    {
    // Takes the day-number difference from 1 January and adds one, so 1 January gives 1 and 1
    // February gives 32.
    return (int) (DateNumber.fromFields(_year, _month, _day)
                          - DateNumber.fromFields(_year, 1, 1))
                          + 1;
    }

  public int getHour()
    {
    return _hour;
    }

  public int getMinute()
    {
    return _minute;
    }

  public int getMonth()
    {
    return _month;
    }

  public int getSecond()
    {
    return _second;
    }

  public int getYear()
    {
    return _year;
    }

  public static HttpDateTime of(final int year, final int month, final int day, final int hour, final int minute, final int second)
    {
    // Each field is range-checked before storage, and the day limit comes from
    // DateNumber.daysInMonth, so a 30th of February fails here; seconds stop at 59, unlike the
    // parser's 60.
    Assert.isTrue(year >= 0 && year <= 9999,
      "/data/home/builder/prod-build18010/w/naasmobile-odata-core-framework/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3713:9");
    Assert.isTrue(month >= 1 && month <= 12,
      "/data/home/builder/prod-build18010/w/naasmobile-odata-core-framework/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3714:9");
    Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month),
      "/data/home/builder/prod-build18010/w/naasmobile-odata-core-framework/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3715:9");
    Assert.isTrue(hour >= 0 && hour <= 23,
      "/data/home/builder/prod-build18010/w/naasmobile-odata-core-framework/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3716:9");
    Assert.isTrue(minute >= 0 && minute <= 59,
      "/data/home/builder/prod-build18010/w/naasmobile-odata-core-framework/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3717:9");
    Assert.isTrue(second >= 0 && second <= 59,
      "/data/home/builder/prod-build18010/w/naasmobile-odata-core-framework/NAAS-Mobile-com.sap.odata.core.framework-OD-darwinintel64_ent_indirectshipment-darwinintel64_ent/src/main/xs/data/CalendarTypes.xs:3718:9");
    return _new((byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, year);
    }

  public static HttpDateTime ofGlobal(final GlobalDateTime globalDateTime)
    {
    return of(globalDateTime.getYear(), globalDateTime.getMonth(), globalDateTime.getDay(), globalDateTime.getHour(), globalDateTime.getMinute(), globalDateTime.getSecond());
    }

  public static HttpDateTime parse(final String string)
    {
    return parse(string, false);
    }

  public static HttpDateTime parse(final String string, final boolean strict)
    {
    try
      {
      final DateTimeParser parser = DateTimeParser.getInstance("HttpDateTime", string);

      int day, month, year, hour, minute, second;
      // Stays 0 unless a numeric zone is read, so GMT and the two other layouts produce no offset.
      int minuteOffset = 0;
      int wday = 0;

      // Accepted forms:
      //   EEE, DD MMM YYYY HH:MM[:SS] GMT|+HHMM|-HHMM
      //   EEE MMM _D HH:MM:SS YYYY
      //   EEEE, DD-MMM-YY HH:MM:SS GMT

      final String weekday = parser.nextWord();
      // A result of 0 means the word is not a known short or full weekday name, and the input is
      // rejected at once.
      wday = parseWeekday(weekday);
      if (wday == 0)
        return null;
      // Names of up to three letters lead to the comma form or to the space-separated form; longer
      // names such as Monday select the dashed form with a two-digit year.
      if (weekday.length() <= 3)
        {
        if (parser.lookingAt(','))
          {
          if (!strict)
            parser.optionalSpace();  // Allow spaces to follow comma only if not strict.
          else
            parser.assertNext(' ');
          day = parser.nextNumber(strict ? 2 : 1, 2, 1, 31);  // Strict form requires a two-digit day.
          parser.assertNext(' ');
          month = parseMonth(parser.nextWord());
          parser.assertNext(' ');
          year = parser.nextNumber(4, 4, 0, 9999);
          parser.assertNext(' ');
          hour = parser.nextNumber(2, 2, 0, 23);
          parser.assertNext(':');
          minute = parser.nextNumber(2, 2, 0, 59);
          if (!strict && parser.lookingAt(':'))  // Strict form has no seconds.
            second = parser.nextNumber(2, 2, 0, 60);
          else
            second = 0;
          parser.assertNext(' ');
          int sign = 1;
          if (strict)  // Strict form allows only GMT.
            sign = 0;
          else
            {
            if (parser.lookingAt('+'))
              sign = 1;
            else if (parser.lookingAt('-'))
              sign = -1;
            else
              sign = 0;
            }
          // A signed four-digit zone is split into hours and minutes: +0530 gives 5 and 30, so
          // minuteOffset is 330, while +0960 is rejected because 60 minutes is out of range.
          if (sign != 0)
            {
            final int ohhmm = parser.nextNumber(4, 4, 0, 1400);
            final int oh = ohhmm / 100;
            final int om = ohhmm % 100;
            if (om > 59)
              return null;  // Bad minute offset number.
            minuteOffset = sign * (oh * 60 + om);
            // Keeps the offset within 840 minutes, which is 14 hours, either way.
            if (minuteOffset < -840 || minuteOffset > 840)
              return null;  // Bad offset range.
            }
          else
            {
            parser.assertWord("GMT");
            }
          }
        else
          {
          // The form with no comma after a short weekday name is accepted only when not strict.
          if (strict)
            return null;
          parser.assertNext(' ');
          month = parseMonth(parser.nextWord());
          parser.assertNext(' ');
          // A second space means the day is one digit padded with a space, so only 1 to 9 is read;
          // otherwise two digits are required.
          if (parser.lookingAt(' '))
            day = parser.nextNumber(1, 1, 1, 9);
          else
            day = parser.nextNumber(2, 2, 1, 31);
          parser.assertNext(' ');
          hour = parser.nextNumber(2, 2, 0, 23);
          parser.assertNext(':');
          minute = parser.nextNumber(2, 2, 0, 59);
          parser.assertNext(':');
          second = parser.nextNumber(2, 2, 0, 60);
          parser.assertNext(' ');
          year = parser.nextNumber(4, 4, 0, 9999);
          }
        }
      else
        {
        // Full weekday names are rejected in strict mode.
        if (strict)
          return null;
        parser.assertNext(',');
        parser.optionalSpace();
        day = parser.nextNumber(2, 2, 1, 31);
        parser.assertNext('-');
        month = parseMonth(parser.nextWord());
        parser.assertNext('-');
        year = parser.nextNumber(2, 2, 0, 99) + 2000;  // Two-digit year.
        parser.assertNext(' ');
        hour = parser.nextNumber(2, 2, 0, 23);
        parser.assertNext(':');
        minute = parser.nextNumber(2, 2, 0, 59);
        parser.assertNext(':');
        second = parser.nextNumber(2, 2, 0, 60);
        parser.assertNext(' ');
        parser.assertWord("GMT");
        }
      // Any text left after the last field makes the whole input invalid.
      parser.assertDone();

      // parseMonth returns 0 for an unknown name, and this is checked only once the whole string
      // has been read.
      if (month == 0)
        return null;  // No valid month found.

      // A leap second of 60 is clamped to 59 because of accepts seconds only up to 59.
      final HttpDateTime result = of(year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) (second == 60 ? 59 : second));
      // The offset is set after construction because of takes no offset argument.
      result._offset = (short) minuteOffset;
      // The stated weekday must agree with the date, so a string naming Monday for a date that
      // falls on a Tuesday is rejected.
      if (result.getDayOfWeek() != wday)
        return null;
      return result;
      }
    catch (final RuntimeException e)
      {
      // A RuntimeException from the parser or from the checks in of is passed to Ignore and turned
      // into a null result, so callers see such failures as null.
      Ignore.valueOf_error(e);
      return null;
      }
    }

  public GlobalDateTime toGlobal()
    {
    // The stored fields are treated as local to _offset minutes and are then normalized by
    // GlobalDateTime.
    return GlobalDateTime.of(getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond()).zone(_offset).normalize();
    }

  public String toString()
    {
    // Always formatted with a GMT suffix.
    return CharBuffer.join2(
      CharBuffer.join7(
        DayOfWeek.getName3(getDayOfWeek()),
        ", ",
        toString02(getDay()),
        " ",
        MonthOfYear.getName3(getMonth()),
        " ",
        toString04(getYear())),
      CharBuffer.join7(
        " ",
        toString02(getHour()),
        ":",
        toString02(getMinute()),
        ":",
        toString02(getSecond()),
        " GMT"));
    }

  private String toString02(final int value)
    {
    // Pads to two digits with leading zeros, so 7 becomes 07; toString04 pads years to four digits
    // the same way, so 5 becomes 0005.
    return StringFunction.padLeft(IntFunction.toString(value), 2, "0");
    }

  private String toString04(final int value)
    {
    return StringFunction.padLeft(IntFunction.toString(value), 4, "0");
    }

  /**
   * These fields hold values exactly as given to of or parsed; _offset is in minutes, keeps the
   * parsed sign and is set only by parse.
   */
  private int _year = 0;
  private byte _month = 0;
  private byte _day = 0;
  private byte _hour = 0;
  private byte _minute = 0;
  private byte _second = 0;
  private short _offset = 0;

  /**
   * The year comes last in this parameter list, unlike in of, so callers must order the arguments
   * to match.
   */
  private static HttpDateTime _new(final byte month, final byte day, final byte hour, final byte minute, final byte second, final int year)
    {
    final HttpDateTime result = new HttpDateTime();
    result._month = month;
    result._day = day;
    result._hour = hour;
    result._minute = minute;
    result._second = second;
    result._year = year;
    return result;
    }

  private static int parseWeekday(final String weekday)
    {
    // Each day accepts its three-letter and its full English name, numbered 1 for Monday through 7
    // for Sunday; anything else, including a different letter case, gives 0.
    switch (weekday)
      {
      case "Mon":
      case "Monday":
        return 1;
      case "Tue":
      case "Tuesday":
        return 2;
      case "Wed":
      case "Wednesday":
        return 3;
      case "Thu":
      case "Thursday":
        return 4;
      case "Fri":
      case "Friday":
        return 5;
      case "Sat":
      case "Saturday":
        return 6;
      case "Sun":
      case "Sunday":
        return 7;
      default:
        return 0;
      }
    }

  private static int parseMonth(final String month)
    {
    // Only the exact three-letter English abbreviations are known; 0 tells parse the month is
    // unknown.
    switch (month)
      {
      case "Jan":
        return 1;
      case "Feb":
        return 2;
      case "Mar":
        return 3;
      case "Apr":
        return 4;
      case "May":
        return 5;
      case "Jun":
        return 6;
      case "Jul":
        return 7;
      case "Aug":
        return 8;
      case "Sep":
        return 9;
      case "Oct":
        return 10;
      case "Nov":
        return 11;
      case "Dec":
        return 12;
      default:
        return 0;
      }
    }
  }
