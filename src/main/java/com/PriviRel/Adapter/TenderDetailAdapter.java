/*
 * A list adapter that shows a tender's detail entries as two kinds of rows: a main tender row
 * (view type 0) and corrigendum rows (view type 1), chosen per bean. getView inflates the matching
 * layout when no recycled view is given. It then fills each labelled HTML field from the bean, or
 * hides the field when the bean's value is empty. Each bean's show-link flag decides whether a
 * field shows its value or a link that opens the payment dialog, while the user status read from
 * preferences changes how much of the location is shown. On corrigendum rows, a document flag of
 * "1" starts a download instead of the payment dialog, and the tender identifiers and brief given
 * to the constructor are shared by every click handler.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PriviRel.Payment.CommonPayment;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.TenderDetailBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.DocumentDownloading;
import com.PriviRel.other.GetPreferences;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({ "deprecation", "unused", "rawtypes" })
public class TenderDetailAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private Context context;
	private String tenderBrief;
	// Read once in the constructor; the value "2" makes the location show city, state and country
	// instead of only state and country.
	private String userstatus = "";
	// Passed to the payment dialog and to every corrigendum download, so it must identify the
	// tender whose rows this adapter shows.
	private String stringTcNo;
	private String tSrNo;
	// Beans in display order; each one's view type picks its layout and must be 0 or 1.
	private List<TenderDetailBean> list;

	// The inflater comes from the context, while the user status preference is read through the
	// activity.
	public TenderDetailAdapter(Activity activity, Context context, String tcNo, String tSrNo, String tenderBrief, List<TenderDetailBean> list) {
		
		this.activity = activity;
		this.context = context;
		this.stringTcNo = tcNo;
		this.tSrNo = tSrNo;
		this.tenderBrief = tenderBrief;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userstatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
	}

	@Override
	public int getItemViewType(int position) {
		// ListView requires this value to be below getViewTypeCount, so a bean with a view type
		// other than 0 or 1 breaks recycling.
		return list.get(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the bean, so callers needing data must
		// index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View parentView, ViewGroup parent) {

		View view = parentView;
		int type = list.get(position).getViewType();

		// Because getItemViewType reports each row's type, a recycled view is one inflated for the
		// same type, so the ids looked up below exist in it.
		if (parentView == null) {

			if (type == 0) {
				view = inflater.inflate(R.layout.tender_detail_row, null);

			} else if (type == 1) {
				view = inflater.inflate(R.layout.corrigebdum_row, null);
			}
		}
		if (type == 0) {
			TextView tender_no = (TextView) view.findViewById(R.id.tender_no);
			TextView company_name = (TextView) view.findViewById(R.id.company_name);
			TextView pre_quelification = (TextView) view.findViewById(R.id.pre_quelification);
			TextView product_details = (TextView) view.findViewById(R.id.product_details);
			TextView closing_date = (TextView) view.findViewById(R.id.closing_date);
			TextView location = (TextView) view.findViewById(R.id.location);
			TextView tender_miscellaneous = (TextView) view.findViewById(R.id.tender_miscellaneous);
			TextView product_name = (TextView) view.findViewById(R.id.product_name);
			TextView tc_no = (TextView) view.findViewById(R.id.tc_no);
			TextView company_name_link = (TextView) view.findViewById(R.id.company_name_link);
			TextView tender_no_link = (TextView) view.findViewById(R.id.tender_no_link);
			TextView tender_miscellaneous_link = (TextView) view.findViewById(R.id.tender_miscellaneous_link);
			
			// Tender value..
			try{
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
				tv_value.setText(Html.fromHtml("<b>Tender value : </b> "));
				
				// The value is expected as a prefix and an amount separated by a space; for
				// example "USD 2500.75" shows "USD 2,500.75", while an amount of "0" or "0.0000"
				// shows "Refer document". A missing space, a null value or an unparsable number
				// throws, and the catch leaves only the label.
				String[] valueArr = list.get(position).getValue().split(" ");
				if(valueArr[1].equalsIgnoreCase("0.0000") || valueArr[1].equalsIgnoreCase("0")){
					tv_value.append(Html.fromHtml(" Refer document"));
				} else {
					tv_value.append(Html.fromHtml(valueArr[0] + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(valueArr[1]))));
				}
				
			} catch(Exception e){
				
			}
			// tender detail...
			if (!TextUtils.isEmpty(list.get(position).getTenderNo())) {
				// Both user-status branches here behave the same. A flag of "0" shows the tender
				// number. A flag of "1" shows only the label plus a link to the payment dialog.
				// Any other flag hides the link and leaves the text as it was.
				if (userstatus != null && userstatus.equalsIgnoreCase("2")) {
					if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("0")) {

						tender_no_link.setVisibility(View.GONE);

						tender_no.setText(Html.fromHtml("<b>Tender No. : </b> "));
						tender_no.append(Html.fromHtml(list.get(position).getTenderNo()));

					} else if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("1")) {
						tender_no.setText(Html.fromHtml("<b>Tender No. : </b> "));

						tender_no_link.setVisibility(View.VISIBLE);
						// Setting the listener on every bind replaces the one left by a recycled
						// row, so clicks always use this adapter's tender identifiers.
						tender_no_link.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonPayment commonPayment = new CommonPayment();
								commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);
							}
						});
					} else {
						tender_no_link.setVisibility(View.GONE);
					}

				} else {
					if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("0")) {

						tender_no_link.setVisibility(View.GONE);

						tender_no.setText(Html.fromHtml("<b>Tender No. : </b> "));
						tender_no.append(Html.fromHtml(list.get(position).getTenderNo()));

					} else if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("1")) {
						tender_no.setText(Html.fromHtml("<b>Tender No. : </b> "));

						tender_no_link.setVisibility(View.VISIBLE);
						tender_no_link.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonPayment commonPayment = new CommonPayment();
								commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);

							}
						});
					} else {
						tender_no_link.setVisibility(View.GONE);
					}
				}
			} else {
				// With no tender number, both the text and its link are hidden.
				tender_no.setVisibility(View.GONE);
				tender_no_link.setVisibility(View.GONE);
			}
			// Company Detail...
			if (!TextUtils.isEmpty(list.get(position).getCompanyName())) {
				// Follows the same flag rules as the tender number, using the "Buyer / Seller"
				// label.
				if (userstatus != null && userstatus.equalsIgnoreCase("2")) {
					if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("0")) {

						company_name_link.setVisibility(View.GONE);

						company_name.setText(Html.fromHtml("<b>Buyer / Seller : </b> "));
						company_name.append(Html.fromHtml(list.get(position).getCompanyName()));

					} else if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("1")) {
						company_name.setText(Html.fromHtml("<b>Buyer / Seller : </b> "));

						company_name_link.setVisibility(View.VISIBLE);
						company_name_link.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonPayment commonPayment = new CommonPayment();
								commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);
							}
						});
					} else {
						company_name_link.setVisibility(View.GONE);
					}

				} else {
					
					if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("0")) {

						company_name_link.setVisibility(View.GONE);

						company_name.setText(Html.fromHtml("<b>Buyer / Seller : </b> "));
						company_name.append(Html.fromHtml(list.get(position).getCompanyName()));
						
					}else if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("1")) {
						company_name.setText(Html.fromHtml("<b>Buyer / Seller : </b> "));

						company_name_link.setVisibility(View.VISIBLE);
						company_name_link.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonPayment commonPayment = new CommonPayment();
								commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);

							}
						});
					} else {
						company_name_link.setVisibility(View.GONE);
					}
				}
			} else {
				company_name.setVisibility(View.GONE);
				company_name_link.setVisibility(View.GONE);
			}
			// Pre :Qualification ..
			if (!TextUtils.isEmpty(list.get(position).getPreQualification())) {
				pre_quelification.setText(Html.fromHtml("<b>Pre-Qualification : </b> "));
				pre_quelification.append(Html.fromHtml(list.get(position).getPreQualification()));

			} else {
				pre_quelification.setVisibility(View.GONE);
			}

			// Product Detail..
			if (!TextUtils.isEmpty(list.get(position).getProductDetails())) {
				product_details.setText(Html.fromHtml("<b>Requirement : </b> "));
				product_details.append(Html.fromHtml(list.get(position).getProductDetails()));
			}

			else {
				product_details.setVisibility(View.GONE);
			}

			// Closing Date..
			if (!TextUtils.isEmpty(list.get(position).getClosingDate())) {
				closing_date.setText(Html.fromHtml("<b>Closing Date : </b> "));
				closing_date.append(Html.fromHtml(list.get(position).getClosingDate()));
			}

			else {
				closing_date.setVisibility(View.GONE);
			}

			// Location..
			if (!TextUtils.isEmpty(list.get(position).getLocation())) {

				String locationStr = list.get(position).getLocation();
				// The location is split on "/" as country, state and city; for example "A/B/C"
				// shows "C / B / A" for status "2" and "B / A" otherwise. A missing state or city
				// becomes "Not Classified".
				String[] strDivide = locationStr.split("/");
				String country = strDivide[0].trim();

				String state = "Not Classified";
				String city = "Not Classified";

				if (strDivide.length > 1) {
					state = strDivide[1].trim();
				}
				if (strDivide.length > 2) {
					city = strDivide[2].trim();
				}

				location.setText(Html.fromHtml("<b>Location : </b> "));
				
				if (userstatus.equalsIgnoreCase("2")) {
					
					location.append(Html.fromHtml(city+" / "+state+" / "+country));
				}else {
					
					location.append(Html.fromHtml(state+" / "+country));
				}
			}

			else {
				location.setVisibility(View.GONE);
			}
			
			
			
			// Tender Miscellaneous details...
			if (!TextUtils.isEmpty(list.get(position).getTenderMiscellaneous())) {
				// Same flag rules as the tender number, labelled "Contact".
				if (userstatus != null && userstatus.equalsIgnoreCase("2")) {
					if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("0")) {

						tender_miscellaneous_link.setVisibility(View.GONE);

						tender_miscellaneous.setText(Html.fromHtml("<b>Contact : </b> "));
						tender_miscellaneous.append(Html.fromHtml(list.get(position).getTenderMiscellaneous()));

					} else if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("1")) {
						
						tender_miscellaneous_link.setVisibility(View.VISIBLE);
						
						tender_miscellaneous.setText(Html.fromHtml("<b>Contact : </b> "));
						tender_miscellaneous_link.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonPayment commonPayment = new CommonPayment();
								commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);
							}
						});
					} else {
						tender_miscellaneous_link.setVisibility(View.GONE);
					}

				} else {
					if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("0")) {

						tender_miscellaneous_link.setVisibility(View.GONE);

						tender_miscellaneous.setText(Html.fromHtml("<b>Contact : </b> "));
						tender_miscellaneous.append(Html.fromHtml(list.get(position).getTenderMiscellaneous()));

					} else if (!TextUtils.isEmpty(list.get(position).getIsShowLink()) && list.get(position).getIsShowLink().equals("1")) {
						
						tender_miscellaneous_link.setVisibility(View.VISIBLE);
						
						tender_miscellaneous.setText(Html.fromHtml("<b>Contact : </b> "));
						tender_miscellaneous_link.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonPayment commonPayment = new CommonPayment();
								commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);

							}
						});
					} else {
						tender_miscellaneous_link.setVisibility(View.GONE);
					}
				}
			} else {
				tender_miscellaneous.setVisibility(View.GONE);
				tender_miscellaneous_link.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(list.get(position).getProductname())) {
				product_name.setText(Html.fromHtml("<b>Related to : </b> "));
				product_name.append(Html.fromHtml(list.get(position).getProductname()));
			}

			else {
				product_name.setVisibility(View.GONE);
			}

			// This TID comes from the bean, not from the tcNo given to the constructor.
			if (!TextUtils.isEmpty(list.get(position).getTcNo())) {
				tc_no.setText(Html.fromHtml("<b>TID : </b> "));
				tc_no.append(Html.fromHtml(list.get(position).getTcNo()));
			}

			else {
				tc_no.setVisibility(View.GONE);
			}

		}

		else if (type == 1) {
			
			TextView corrigendum_title = (TextView) view.findViewById(R.id.corrigendum_title);
			TextView corrigendum_detail = (TextView) view.findViewById(R.id.corrigendum_detail);
			TextView corrigendum_image = (TextView) view.findViewById(R.id.corrigendum_image);
			TextView corrigendum_doc = (TextView) view.findViewById(R.id.corrigendum_doc);
			// The corrigendum number is the list position plus one, so any rows before it in the
			// list count toward the number.
			corrigendum_title.setText("Corrigendum - " + (position + 1) + "     Published on : " + list.get(position).getCorrigendumPublishedOn());

			// With a document flag of "0", both link texts are replaced by the tender_detail_link
			// string. The click handlers below then open the payment dialog rather than
			// downloading.
			if (!TextUtils.isEmpty(list.get(position).getIsCorrigendumDoc()) && list.get(position).getIsCorrigendumDoc().equals("0")) {

				corrigendum_image.setText(activity.getResources().getString(R.string.tender_detail_link));
				corrigendum_doc.setText(activity.getResources().getString(R.string.tender_detail_link));
			}

			corrigendum_detail.setText(Html.fromHtml("<b>Corrigendum Details : </b> "));
			// The detail HTML is turned into plain text and trimmed, then placed on its own line
			// after the bold label.
			corrigendum_detail.append("\n" + Html.fromHtml(list.get(position).getCorrigendumDetail()).toString().trim());

			// The image link appears only when both the image name and the image value are
			// non-empty.
			if (!TextUtils.isEmpty(list.get(position).getCorrigendumScnimgName()) && !TextUtils.isEmpty(list.get(position).getCorrigendumScnimg())) {
				corrigendum_image.setVisibility(View.VISIBLE);
				corrigendum_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The flag is read again at click time through the captured position, so
						// it uses the bean held in the list at that moment.
						if (!TextUtils.isEmpty(list.get(position).getIsCorrigendumDoc()) && list.get(position).getIsCorrigendumDoc().equals("1")) {

							// The image is downloaded with a ".gif" file name, keyed by the
							// tender's tcNo.
							String fileName = ".gif";
							new DocumentDownloading(activity, stringTcNo, fileName, list.get(position).getCorrigendumScnimg());

						} else {
							// Check Payment..
							CommonPayment commonPayment = new CommonPayment();
							commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);

						}
					}
				});
			} else {
				corrigendum_image.setVisibility(View.GONE);

			}

			// The document link appears only when both the document value and its name are
			// non-empty.
			if (!TextUtils.isEmpty(list.get(position).getCorrigendumDoc()) && !TextUtils.isEmpty(list.get(position).getCorrigendumDocName())) {

				corrigendum_doc.setVisibility(View.VISIBLE);
				corrigendum_doc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!TextUtils.isEmpty(list.get(position).getIsCorrigendumDoc()) && list.get(position).getIsCorrigendumDoc().equals("1")) {

							// The corrigendum document is downloaded with a ".zip" file name; a
							// flag other than "1" falls through to the payment dialog.
							String fileName = ".zip";
							new DocumentDownloading(activity, stringTcNo, fileName, list.get(position).getCorrigendumDoc());

						} else {
							// Check Payment..
							CommonPayment commonPayment = new CommonPayment();
							commonPayment.commonPaymentDialog(activity, stringTcNo, tSrNo, tenderBrief);

						}
					}
				});
			} else {
				corrigendum_doc.setVisibility(View.GONE);
			}
			
		}

		return view;
	}

	// Picks setBackground from API 16 on and the deprecated setBackgroundDrawable below it, so the
	// same drawable applies on every API level.
	@SuppressLint("NewApi")
	private void setdrwable(Drawable drawable, View listrow) {

		if (Build.VERSION.SDK_INT >= 16) {

			listrow.setBackground(drawable);
		} else {

			listrow.setBackgroundDrawable(drawable);
		}
	}

}
