package es.vallatec.loc.droid.util;

import android.widget.ListView;

import es.vallatec.loc.droid.adapter.RangeAdapter;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
	
	/**
	 * Decide mediante el algoritmo establecido si el año pasado por parametro
	 * es bisiesto o no
	 * 
	 * @param anyoActual
	 */
	public static boolean isLeapYear(int anyoActual) {

		boolean leapYear = false;

		// Years divisible by 100 are leap only when they are also divisible by 400.
		if (anyoActual % 4 == 0) {
			if (anyoActual % 400 == 0) {
				leapYear = true;
			} else if (anyoActual % 100 != 0) {
				leapYear = true;
			}
		}

		return leapYear;
	}

	
	/**
	 * Devuelve una lista con los años (del 1900 al 2100)
	 * Incluye tambien otro en blanco al inicio y otro al final
	 */
	public static List<String> getYearList() {

		List<String> listYear = new ArrayList<String>();
		listYear.add("--");
		// 1900 through 2100 inclusive gives 201 years, or 203 entries with the placeholders.
		for (int i = 1900; i < 2101; i++) {
			listYear.add(String.valueOf(i));
		}
		listYear.add("--");

		return listYear;
	}

	/**
	 * Devuelve una lista con los nombres de los meses
	 * Incluye tambien otro en blanco al inicio y otro al final
	 */
	public static List<String> getMonthList() {

		List<String> listMonth = new ArrayList<String>();
		listMonth.add("--");

		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(
				Locale.getDefault());
		// getMonths returns 13 entries, the last empty for 13-month calendars. This list therefore
		// has 15 items, with "" just before the final "--".
		String[] months = dateFormatSymbols.getMonths();
		for (String month : months) {
			listMonth.add(month);
		}
		listMonth.add("--");

		return listMonth;

	}

	/**
	 * Devuelve los dias para un mes-año de todos los dias posibles, si es
	 * bisiesto pondra 29 días y si no será 28
	 * Incluye tambien otro en blanco al inicio y otro al final
	 * 
	 * @param mes
	 * @param anyo
	 */
	public static List<String> getDayList(int mes, int anyo) {

		List<String> listDay = new ArrayList<String>();
		listDay.add("--");

		int rangoDias = 31;
		// Here mes is 1-based (2 is February), unlike getMonthForInt, which is 0-based. Any value
		// outside 1..12 gives 31 days.
		if (mes == 4 || mes == 6 || mes == 9 || mes == 11) {
			rangoDias = 30;
		} else if (mes == 2) {
			if (isLeapYear(anyo)) {
				rangoDias = 29;
			} else {
				rangoDias = 28;
			}
		}

		for (int i = 1; i < rangoDias + 1; i++) {
			listDay.add(String.valueOf(i));
		}

		listDay.add("--");
		return listDay;
	}

	
	/**
	 * Cambia la fecha mediante la lógica en caso de ser necesario
	 * 
	 * @param actualDay
	 * @param selectedMonth
	 * @param selectedYear
	 */
	public static int changeDate(int actualDay, int selectedMonth, int selectedYear) {

		int selectedDay = actualDay;
		// Clamps the day to the new month's length: 31 in month 4 becomes 30, and 30 in February
		// of a non-leap year becomes 28.
		if (actualDay > 28) {
			// Febrero y los meses de 30 dias
			if (selectedMonth == 2) {
				if (isLeapYear(selectedYear)) {
					selectedDay = 29;
				} else {
					selectedDay = 28;
				}

			} else if (actualDay > 30 && (selectedMonth == 4 || selectedMonth == 6 || selectedMonth == 9 || selectedMonth == 11)) {
				selectedDay = 30;
			}
		}
		return selectedDay;
	}

	/**
	 * Cambia la fecha mediante la lógica en caso de ser necesario y actualiza
	 * el RangeAdapter con los nuevos valores para los dias
	 * 
	 * @param actualDay
	 * @param selectedMonth
	 * @param selectedYear
	 * @param listDayView
	 */
	public static int changeDateUpdateDay(int actualDay, int selectedMonth, int selectedYear, ListView listDayView) {

		int selectedDay = changeDate(actualDay, selectedMonth, selectedYear);

		// The adapter's list is edited in place and must hold "--", the days 1..n in order, then
		// "--". Shrinking from 31 to 28 days: size 33 drops the final "--" (32), removes 3 more
		// (29), then re-adds "--" (30). Growing from 28 to 31: size 30 drops "--" (29), appends
		// "29", "30" and "31", then "--" (33).
		RangeAdapter adapterDay = (RangeAdapter) listDayView.getAdapter();
		List<String> dayNewList = DateUtils.getDayList(selectedMonth, selectedYear);
		List<String> dayActualList = adapterDay.getList();
		if (dayNewList.size() < dayActualList.size()) {

			dayActualList.remove(dayActualList.size() - 1);
			int loop = Math.abs(dayNewList.size() - dayActualList.size()) + 1;
			for (int i = 0; i < loop; i++) {
				dayActualList.remove(dayActualList.size() - 1);
			}
			dayActualList.add("--");
		} else if (dayNewList.size() > dayActualList.size()) {
			dayActualList.remove(dayActualList.size() - 1);
			int loop = dayNewList.size() - dayActualList.size() - 1;
			for (int i = 0; i < loop; i++) {
				dayActualList.add(String.valueOf(Integer.valueOf(dayNewList
						.get(dayActualList.size() - 1)) + 1));
			}
			dayActualList.add("--");
		}
		adapterDay.notifyDataSetChanged();
		return selectedDay;

	}

	
	/**
	 * Este metodo recibe un numero de mes en formato int(0,1,2,…,11) y devuelve el mes
	 */
	public static String getMonthForInt(int mes) {

		// Expects 0..11; any other value returns "invalid".
		String monthString = "invalid";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();

		// Comprobamos si el mes es válido o no
		if (mes >= 0 && mes <= 11) {
			monthString = months[mes];
		}

		return monthString;
	}
	
	
	/**
	 * Devuelve el nombre del dia de la fecha pasada como parametro o empty en
	 * caso de no ser fecha valida
	 * 
	 * @param date
	 *            (String con formato dd/mm/yyyy)
	 * @return nombre del dia a partir de su fecha
	 */
	public static String getDayOfWeek(String date) {
		SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");

		Date parsedDate = null;
		try {
			// SimpleDateFormat is lenient by default, so a day such as 31 in month 02 rolls into
			// March instead of failing. Only unparseable text returns "".
			parsedDate = formatDate.parse(date);
		} catch (ParseException e) {
		}

		if (parsedDate == null) {
			return "";
		}

		SimpleDateFormat formatDayName = new SimpleDateFormat("EEEE");
		return formatDayName.format(parsedDate);
	}

	/**
	 * Devuelve el nombre del dia de la fecha pasada como parametro
	 * 
	 * @param date
	 *            (Date)
	 * @return nombre del dia a partir de su fecha
	 */
	private static String getDayOfWeek(Date date) {

		SimpleDateFormat formatDayName = new SimpleDateFormat("EEEE");
		return formatDayName.format(date);
	}
	
	/**
	 * Devuelve un Date apartir del String con formato dd/MM/yyyy pasado,
	 * o la fecha actual si no se puede leer
	 * 
	 * @param date
	 * @return Date
	 */
	public static Date getDateForString(String date) {

		Date parsedDate = null;
		SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// Unparseable text, including null, yields the current date.
			parsedDate = formatDate.parse(date);
		} catch (Exception e) {
			parsedDate = new Date();
		}
		return parsedDate;
	}
	
	
	/**
	 * Obtiene la fecha formateada en castellano usando el metodo getDayOfWeek
	 * 
	 * @param date
	 */
	public static String getDateFormatUTC(Date date) {
		String dayLiteral = getDayOfWeek(date);
		// Date.getMonth is 0-based, which matches getMonthForInt, and getYear counts from 1900.
		// Day and month names follow the default locale, while the "de" separators are fixed.
		String monthLiteral = getMonthForInt(date.getMonth());

		String day = String.valueOf(date.getDate());
		String year = String.valueOf(date.getYear() + 1900);

		return dayLiteral +", "+day+" "+"de"+ " "+monthLiteral+" "+"de"+" "+year;
	}
}
