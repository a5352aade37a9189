package com.alvono.rtsi;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background=0x7f070074;

    public static int ic_launcher_foreground=0x7f070075;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0c0000;

    public static int ic_launcher_foreground=0x7f0c0001;

    public static int ic_launcher_round=0x7f0c0002;

    public static int splash_icon=0x7f0c0003;
  }

  public static final class string {
    private string() {}

    public static int absent=0x7f0d001b;

    public static int admin_panel=0x7f0d001c;

    public static int already_clocked_in=0x7f0d001d;

    public static int already_clocked_out=0x7f0d001e;

    public static int androidx_startup=0x7f0d001f;

    public static int app_full_name=0x7f0d0020;

    public static int app_name=0x7f0d0021;

    public static int camera_permission_required=0x7f0d0029;

    public static int cancel=0x7f0d002a;

    public static int capturing_photo=0x7f0d002b;

    public static int clock_in=0x7f0d002c;

    public static int clock_out=0x7f0d002d;

    public static int company_name=0x7f0d0042;

    public static int employee_not_found=0x7f0d0046;

    public static int enter_access_key=0x7f0d0047;

    public static int grant_permission=0x7f0d0048;

    public static int half_day=0x7f0d0049;

    public static int invalid_access_key=0x7f0d004c;

    public static int late=0x7f0d004d;

    public static int late_threshold=0x7f0d004e;

    public static int lunch_already_started=0x7f0d004f;

    public static int lunch_end=0x7f0d0050;

    public static int lunch_not_started=0x7f0d0051;

    public static int lunch_start=0x7f0d0052;

    public static int menu=0x7f0d008c;

    public static int not_clocked_in=0x7f0d008e;

    public static int on_lunch=0x7f0d0090;

    public static int position_face=0x7f0d0091;

    public static int present=0x7f0d0092;

    public static int save=0x7f0d0095;

    public static int scan_qr_code=0x7f0d0096;

    public static int scanning=0x7f0d0097;

    public static int server_url=0x7f0d009a;

    public static int sync_attendance=0x7f0d00a0;

    public static int sync_config=0x7f0d00a1;

    public static int sync_employees=0x7f0d00a2;

    public static int sync_failed=0x7f0d00a3;

    public static int sync_success=0x7f0d00a4;

    public static int syncing=0x7f0d00a5;

    public static int test_connection=0x7f0d00a8;

    public static int working_hours=0x7f0d00ab;
  }

  public static final class style {
    private style() {}

    public static int Theme_RTSI=0x7f0e0116;

    public static int Theme_RTSI_Splash=0x7f0e0117;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f100000;

    public static int data_extraction_rules=0x7f100001;

    public static int file_paths=0x7f100002;

    public static int network_security_config=0x7f100003;
  }
}
