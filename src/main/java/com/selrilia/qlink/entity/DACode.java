/*
 * Collects analytics entries (FunctionBean and ErrorBean objects) in a process-wide singleton
 * queue and writes them to the database in batches on one background thread. The int constants
 * give page ids and per-page function codes built as page id * 256 + index. addData queues an
 * entry and calls doWrite(true), which returns until the queue holds MAX_SIZE entries, while
 * doWrite(false) flushes whatever is queued. A volatile flag, checked and set under a lock and
 * cleared by the worker, lets only one flush be in progress at a time. The calling thread drains
 * the queue, and the executor thread sorts the entries by type and writes them.
 */
package com.selrilia.qlink.entity;

import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  数据分析
 */
public final class DACode {

    /**
     * page ids
     */
    public static final int PAGE_DENGLUYEMIAN = 1;
    /**
     * Page ids run from 1 to 23 and each value is used once; id 2, for the register page, is
     * declared at the end of the list, so check the whole list before adding a new id.
     */
    public static final int PAGE_WANGJIMIMA = 3;
    public static final int PAGE_ZHIHUIHUA = 4;
    public static final int PAGE_DANLIAO = 5;
    public static final int PAGE_QUNLIAO = 6;
    public static final int PAGE_ZHISHENGHUO = 7;
    public static final int PAGE_JIQIRENDEYAN = 8;
    public static final int PAGE_ZHINENGQUAN = 9;
    public static final int PAGE_WODE = 10;
    public static final int PAGE_MPS = 11;
    public static final int PAGE_RICHENG = 12;
    public static final int PAGE_XIAOLABA = 13;
    public static final int PAGE_RENWU = 14;
    public static final int PAGE_ANQUANJIA = 15;
    public static final int PAGE_SHEBEIHAOYOU = 16;
    public static final int PAGE_DIANYING = 17;
    public static final int PAGE_YINLE = 18;
    public static final int PAGE_WUDAO = 19;
    public static final int PAGE_TOUYINGYI = 20;
    public static final int PAGE_GANYAZI = 21;
    public static final int PAGE_ZIYOUXINGZOU = 22;
    public static final int PAGE_CHONGDIAN = 23;
    /**
     * Value 2 sits between the login page (1) and the forget password page (3), although it is
     * declared after all the others.
     */
    public static final int PAGE_ZHUCEZHANGHAO = 2;

    /**
     * login page
     */
    public static final int FUNCTION_DENGLUYEMIAN_DENGLU = PAGE_DENGLUYEMIAN * 256 + 1;
    /**
     * Each function code is its page id times 256 plus an index starting at 1, so the login codes
     * in this group are 257, 258 and 259; while an index stays below 256, codes of different pages
     * cannot collide and code / 256 gives back the page id.
     */
    public static final int FUNCTION_DENGLUYEMIAN_MIMAMINGANWENQIEHUAN = PAGE_DENGLUYEMIAN * 256 + 2;
    public static final int FUNCTION_DENGLUYEMIAN_XUANZEGUOJIA = PAGE_DENGLUYEMIAN * 256 + 3;

    /**
     * register page
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_CHUANGJIANZHANGHAO = PAGE_ZHUCEZHANGHAO * 256 + 1;
    /**
     * Register page codes are 2 * 256 + index, here 513 to 518 for indexes 1 to 6.
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_ZHUCEXIEYI = PAGE_ZHUCEZHANGHAO * 256 + 2;
    public static final int FUNCTION_ZHUCEZHANGHAO_XUANZEGUOJIA = PAGE_ZHUCEZHANGHAO * 256 + 3;
    public static final int FUNCTION_ZHUCEZHANGHAO_HUOQUYANZHENGMA = PAGE_ZHUCEZHANGHAO * 256 + 4;
    public static final int FUNCTION_ZHUCEZHANGHAO_MIMAMINGANWENQIEHUAN = PAGE_ZHUCEZHANGHAO * 256 + 5;
    public static final int FUNCTION_ZHUCEZHANGHAO_WANCHENGZHUCE = PAGE_ZHUCEZHANGHAO * 256 + 6;

    /**
     * forget password page
     */
    public static final int FUNCTION_WANGJIMIMA_WANGJIMIMA = PAGE_WANGJIMIMA * 256 + 1;
    /**
     * Forget password codes start at 3 * 256 = 768, giving 769 to 772.
     */
    public static final int FUNCTION_WANGJIMIMA_XUANZEGUOJIA = PAGE_WANGJIMIMA * 256 + 2;
    public static final int FUNCTION_WANGJIMIMA_MIMAMINGANWENQIEHUAN = PAGE_WANGJIMIMA * 256 + 3;
    public static final int FUNCTION_WANGJIMIMA_ZHAOHUIMIMA  = PAGE_WANGJIMIMA * 256 + 4;

    /**
     * conversation page
     */
    public static final int FUNCTION_ZHIHUIHUA_TIANJIAHAOYOU = PAGE_ZHIHUIHUA * 256 + 1;
    /**
     * Conversation page codes are 4 * 256 + index, so 1025 to 1032 for indexes 1 to 8.
     */
    public static final int FUNCTION_ZHIHUIHUA_SAOYISAO = PAGE_ZHIHUIHUA * 256 + 2;
    public static final int FUNCTION_ZHIHUIHUA_FAQIQUNLIAO = PAGE_ZHIHUIHUA * 256 + 3;
    public static final int FUNCTION_ZHIHUIHUA_SOUSUOXIAOXI = PAGE_ZHIHUIHUA * 256 + 4;
    public static final int FUNCTION_ZHIHUIHUA_TONGXUNLU = PAGE_ZHIHUIHUA * 256 + 5;
    public static final int FUNCTION_ZHIHUIHUA_SOUSUOTONGXUNLU = PAGE_ZHIHUIHUA * 256 + 6;
    public static final int FUNCTION_ZHIHUIHUA_XINPENGYOU = PAGE_ZHIHUIHUA * 256 + 7;
    public static final int FUNCTION_ZHIHUIHUA_QUNLIAO = PAGE_ZHIHUIHUA * 256 + 8;

    /**
     * single chat page
     */
    public static final int FUNCTION_DANLIAO_WENZILIAOTIAN = PAGE_DANLIAO * 256 + 1;
    /**
     * Single chat codes run from 5 * 256 + 1 = 1281 to 1289; the matching group chat actions below
     * use other indexes and page 6, so equal names on different pages never share a code.
     */
    public static final int FUNCTION_DANLIAO_YUYINLIAOTIAN = PAGE_DANLIAO * 256 + 2;
    public static final int FUNCTION_DANLIAO_FASONGTUPIAN = PAGE_DANLIAO * 256 + 3;
    public static final int FUNCTION_DANLIAO_YINSHIPINLIAOTIAN = PAGE_DANLIAO * 256 + 4;
    public static final int FUNCTION_DANLIAO_FASONGWENJIAN = PAGE_DANLIAO * 256 + 5;
    public static final int FUNCTION_DANLIAO_HAOYOUXIANGQING = PAGE_DANLIAO * 256 + 6;
    public static final int FUNCTION_DANLIAO_CHAKANHAOYOUDATU = PAGE_DANLIAO * 256 + 7;
    public static final int FUNCTION_DANLIAO_XIUGAIHAOYOUBEIZHU = PAGE_DANLIAO * 256 + 8;
    public static final int FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU = PAGE_DANLIAO * 256 + 9;

    /**
     * chat group page
     */
    public static final int FUNCTION_QUNLIAO_WENZILIAOTIAN = PAGE_QUNLIAO * 256 + 1;
    /**
     * Group chat codes are 6 * 256 + index, 1537 to 1551 for indexes 1 to 15.
     */
    public static final int FUNCTION_QUNLIAO_YUYINLIAOTIAN = PAGE_QUNLIAO * 256 + 2;
    public static final int FUNCTION_QUNLIAO_FASONGTUPIAN = PAGE_QUNLIAO * 256 + 3;
    public static final int FUNCTION_QUNLIAO_FASONGWENJIAN = PAGE_QUNLIAO * 256 + 4;
    public static final int FUNCTION_QUNLIAO_QUNXIANGQING = PAGE_QUNLIAO * 256 + 5;
    public static final int FUNCTION_QUNLIAO_YAOQINGXINCHENGYUAN = PAGE_QUNLIAO * 256 + 6;
    public static final int FUNCTION_QUNLIAO_YICHUQUNCHENGYUAN = PAGE_QUNLIAO * 256 + 7;
    public static final int FUNCTION_QUNLIAO_QUNMINGCHENG = PAGE_QUNLIAO * 256 + 8;
    public static final int FUNCTION_QUNLIAO_QUNERWEIMA = PAGE_QUNLIAO * 256 + 9;
    public static final int FUNCTION_QUNLIAO_QUNGONGGAO = PAGE_QUNLIAO * 256 + 10;
    public static final int FUNCTION_QUNLIAO_QUNNICHENG = PAGE_QUNLIAO * 256 + 11;
    public static final int FUNCTION_QUNLIAO_QUNGUANLI = PAGE_QUNLIAO * 256 + 12;
    public static final int FUNCTION_QUNLIAO_MIANDARAO = PAGE_QUNLIAO * 256 + 13;
    public static final int FUNCTION_QUNLIAO_QINGCHULIAOTIANJILU = PAGE_QUNLIAO * 256 + 14;
    public static final int FUNCTION_QUNLIAO_TUIQUN = PAGE_QUNLIAO * 256 + 15;

    /**
     * function set page
     */
    public static final int FUNCTION_ZHISHENGHUO_RICHENG = PAGE_ZHISHENGHUO * 256 + 1;
    public static final int FUNCTION_ZHISHENGHUO_XIAOLABA = PAGE_ZHISHENGHUO * 256 + 2;
    /**
     * Indexes in this group are not declared in numeric order (4 and 8 come before 7, 6, 5 and 3),
     * but each of 1 to 17 is used exactly once, so a new entry here takes 18, not the position of
     * the line it follows.
     */
    public static final int FUNCTION_ZHISHENGHUO_SHEBEIHAOYOU = PAGE_ZHISHENGHUO * 256 + 4;
    public static final int FUNCTION_ZHISHENGHUO_TOUYINGYI = PAGE_ZHISHENGHUO * 256 + 8;
    public static final int FUNCTION_ZHISHENGHUO_WUDAO = PAGE_ZHISHENGHUO * 256 + 7;
    public static final int FUNCTION_ZHISHENGHUO_YINLE = PAGE_ZHISHENGHUO * 256 + 6;
    public static final int FUNCTION_ZHISHENGHUO_DIANYING = PAGE_ZHISHENGHUO * 256 + 5;
    public static final int FUNCTION_ZHISHENGHUO_ANQUANJIA = PAGE_ZHISHENGHUO * 256 + 3;
    public static final int FUNCTION_ZHISHENGHUO_GANYAZI = PAGE_ZHISHENGHUO * 256 + 9;
    public static final int FUNCTION_ZHISHENGHUO_ZIYOUXINGZOU = PAGE_ZHISHENGHUO * 256 + 10;
    public static final int FUNCTION_ZHISHENGHUO_CHONGDIAN = PAGE_ZHISHENGHUO * 256 + 11;
    public static final int FUNCTION_ZHISHENGHUO_SHENGHUOFUWU = PAGE_ZHISHENGHUO * 256 + 12;
    public static final int FUNCTION_ZHISHENGHUO_YIXIAZAIYINGYONG = PAGE_ZHISHENGHUO * 256 + 13;
    public static final int FUNCTION_ZHISHENGHUO_REMENTUIJIAN = PAGE_ZHISHENGHUO * 256 + 14;
    public static final int FUNCTION_ZHISHENGHUO_YINGYONGSHICHANG = PAGE_ZHISHENGHUO * 256 + 15;
    public static final int FUNCTION_ZHISHENGHUO_TIANJIAJIQIREN = PAGE_ZHISHENGHUO * 256 + 16;
    public static final int FUNCTION_ZHISHENGHUO_QIANTAIJIEDAI = PAGE_ZHISHENGHUO * 256 + 17;

    /**
     * robot eye page
     */
    public static final int FUNCTION_JIQIRENDEYAN_JIAO = PAGE_JIQIRENDEYAN * 256 + 1;
    /**
     * Robot eye codes are 8 * 256 + index, 2049 to 2060.
     */
    public static final int FUNCTION_JIQIRENDEYAN_TOU = PAGE_JIQIRENDEYAN * 256 + 2;
    public static final int FUNCTION_JIQIRENDEYAN_SHOU = PAGE_JIQIRENDEYAN * 256 + 3;
    public static final int FUNCTION_JIQIRENDEYAN_BIAOQING = PAGE_JIQIRENDEYAN * 256 + 4;
    public static final int FUNCTION_JIQIRENDEYAN_FASONGWENZI = PAGE_JIQIRENDEYAN * 256 + 5;
    public static final int FUNCTION_JIQIRENDEYAN_SHENGYINKAIGUAN = PAGE_JIQIRENDEYAN * 256 + 6;
    public static final int FUNCTION_JIQIRENDEYAN_LUXIANG = PAGE_JIQIRENDEYAN * 256 + 7;
    public static final int FUNCTION_JIQIRENDEYAN_ZHUAPAI = PAGE_JIQIRENDEYAN * 256 + 8;
    public static final int FUNCTION_JIQIRENDEYAN_DENGGUANG = PAGE_JIQIRENDEYAN * 256 + 9;
    public static final int FUNCTION_JIQIRENDEYAN_YINLIANGJIA = PAGE_JIQIRENDEYAN * 256 + 10;
    public static final int FUNCTION_JIQIRENDEYAN_YINLIANGJIAN = PAGE_JIQIRENDEYAN * 256 + 11;
    public static final int FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN = PAGE_JIQIRENDEYAN * 256 + 12;

    /**
     * smart circle page
     */
    public static final int FUNCTION_ZHINENGQUAN_GUANGGAOLAN = PAGE_ZHINENGQUAN * 256 + 2;
    /**
     * Index 2 is taken by the line above and index 1 by this one; indexes 1 to 11 each appear once
     * in this group, giving 2305 to 2315.
     */
    public static final int FUNCTION_ZHINENGQUAN_TIANJIASHEBEI = PAGE_ZHINENGQUAN * 256 + 1;
    public static final int FUNCTION_ZHINENGQUAN_SHEBEIXIANGQING = PAGE_ZHINENGQUAN * 256 + 3;
    public static final int FUNCTION_ZHINENGQUAN_TIANJIAWAISHE = PAGE_ZHINENGQUAN * 256 + 4;
    public static final int FUNCTION_ZHINENGQUAN_XIUGAIBEIZHU = PAGE_ZHINENGQUAN * 256 + 5;
    public static final int FUNCTION_ZHINENGQUAN_CHAKANERWEIMA = PAGE_ZHINENGQUAN * 256 + 6;
    public static final int FUNCTION_ZHINENGQUAN_QUANXIANGUANLI = PAGE_ZHINENGQUAN * 256 + 7;
    public static final int FUNCTION_ZHINENGQUAN_JIHUOQUANXIAN = PAGE_ZHINENGQUAN * 256 + 8;
    public static final int FUNCTION_ZHINENGQUAN_GUANLIYUANZHUANRANG = PAGE_ZHINENGQUAN * 256 + 9;
    public static final int FUNCTION_ZHINENGQUAN_BIANJIQUANXIAN = PAGE_ZHINENGQUAN * 256 + 10;
    public static final int FUNCTION_ZHINENGQUAN_SHANCHUSHEBEI = PAGE_ZHINENGQUAN * 256 + 11;

    /**
     * my page
     */
    public static final int FUNCTION_WODE_YONGHUZHONGXIN = PAGE_WODE * 256 + 1;
    public static final int FUNCTION_WODE_CHAKANDATU = PAGE_WODE * 256 + 2;
    /**
     * Index 4 is declared before index 3; the my page group uses each of 1 to 22 once, giving 2561
     * to 2582.
     */
    public static final int FUNCTION_WODE_XIUGAIZUOCHENG = PAGE_WODE * 256 + 4;
    public static final int FUNCTION_WODE_XIUGAITOUXIANG = PAGE_WODE * 256 + 3;
    public static final int FUNCTION_WODE_ERWEIMA = PAGE_WODE * 256 + 5;
    public static final int FUNCTION_WODE_XIUGAIMIMA = PAGE_WODE * 256 + 6;
    public static final int FUNCTION_WODE_WODEHAOYOU = PAGE_WODE * 256 + 7;
    public static final int FUNCTION_WODE_WODESHEBEI = PAGE_WODE * 256 + 8;
    public static final int FUNCTION_WODE_WODEXIANGCE = PAGE_WODE * 256 + 9;
    public static final int FUNCTION_WODE_ZHINENGSHEQU = PAGE_WODE * 256 + 10;
    public static final int FUNCTION_WODE_JISHUZHICHI = PAGE_WODE * 256 + 11;
    public static final int FUNCTION_WODE_YUYINTISHI = PAGE_WODE * 256 + 12;
    public static final int FUNCTION_WODE_BANGZHUZHONGXIN = PAGE_WODE * 256 + 13;
    public static final int FUNCTION_WODE_XITONGSHEZHI = PAGE_WODE * 256 + 14;
    public static final int FUNCTION_WODE_YIDONGLIULIANGTIXING = PAGE_WODE * 256 + 15;
    public static final int FUNCTION_WODE_ZIDONGDAKAISHIPIN = PAGE_WODE * 256 + 16;
    public static final int FUNCTION_WODE_SHIPINCUNCHUKONGJIAN = PAGE_WODE * 256 + 17;
    public static final int FUNCTION_WODE_GUANYU = PAGE_WODE * 256 + 18;
    public static final int FUNCTION_WODE_BANGDINGSHOUJI = PAGE_WODE * 256 + 19;
    public static final int FUNCTION_WODE_ANQUANTUICHU = PAGE_WODE * 256 + 20;
    /**
     * This my page code is 10 * 256 + 21 = 2581, not one of the media page codes, which come from
     * PAGE_MPS and run from 2817 to 2832.
     */
    public static final int FUNCTION_WODE_MPS = PAGE_WODE * 256 + 21;
    public static final int FUNCTION_WODE_MEMBERCENTER = PAGE_WODE * 256 + 22;

    /**
     * media page
     */
    public static final int FUNCTION_MPS_YEWU = PAGE_MPS * 256 + 1;
    /**
     * Media page codes are 11 * 256 + index, 2817 to 2832 for indexes 1 to 16.
     */
    public static final int FUNCTION_MPS_SHANGCHUANSUCAI = PAGE_MPS * 256 + 2;
    public static final int FUNCTION_MPS_CHAKANSHANGCHUANLIEBIAO = PAGE_MPS * 256 + 3;
    public static final int FUNCTION_MPS_QINGKONGLIEBIAO = PAGE_MPS * 256 + 4;
    public static final int FUNCTION_MPS_TUISONG = PAGE_MPS * 256 + 5;
    public static final int FUNCTION_MPS_XIAOLABA = PAGE_MPS * 256 + 6;
    public static final int FUNCTION_MPS_YINLE = PAGE_MPS * 256 + 7;
    public static final int FUNCTION_MPS_SHIPIN = PAGE_MPS * 256 + 8;
    public static final int FUNCTION_MPS_WUDAO = PAGE_MPS * 256 + 9;
    public static final int FUNCTION_MPS_TUKU = PAGE_MPS * 256 + 10;
    public static final int FUNCTION_MPS_JIQIRENXIANGQING = PAGE_MPS * 256 + 11;
    public static final int FUNCTION_MPS_CHAKANTUISONGJILU = PAGE_MPS * 256 + 12;
    public static final int FUNCTION_MPS_SOUSUO = PAGE_MPS * 256 + 13;
    public static final int FUNCTION_MPS_TUISONGXIANGQING = PAGE_MPS * 256 + 14;
    public static final int FUNCTION_MPS_XIUGAITUISONGDUIXIANG = PAGE_MPS * 256 + 15;
    public static final int FUNCTION_MPS_ZHONGXINTUISONG = PAGE_MPS * 256 + 16;

    /**
     * calendar page
     */
    public static final int FUNCTION_RICHENG_XINJIANRICHENG = PAGE_RICHENG * 256 + 1;
    public static final int FUNCTION_RICHENG_YUYINTIXING = PAGE_RICHENG * 256 + 2;
    public static final int FUNCTION_RICHENG_CHANGGE = PAGE_RICHENG * 256 + 3;
    public static final int FUNCTION_RICHENG_TIAOWU = PAGE_RICHENG * 256 + 4;
    /**
     * Index 6 is declared before index 5; the calendar group uses each of 1 to 13 once, giving
     * 3073 to 3085.
     */
    public static final int FUNCTION_RICHENG_XIAOLABA = PAGE_RICHENG * 256 + 6;
    public static final int FUNCTION_RICHENG_ZIYOUXINGZOU = PAGE_RICHENG * 256 + 5;
    public static final int FUNCTION_RICHENG_JINYICI = PAGE_RICHENG * 256 + 7;
    public static final int FUNCTION_RICHENG_MEITIANZHONGFU = PAGE_RICHENG * 256 + 8;
    public static final int FUNCTION_RICHENG_MEIZHOU = PAGE_RICHENG * 256 + 9;
    public static final int FUNCTION_RICHENG_MEINIANZHONGFU = PAGE_RICHENG * 256 + 10;
    public static final int FUNCTION_RICHENG_WANCHENG = PAGE_RICHENG * 256 + 11;
    public static final int FUNCTION_RICHENG_CHAKANRICHENGXIANGQING = PAGE_RICHENG * 256 + 12;
    public static final int FUNCTION_RICHENG_XIUGAI = PAGE_RICHENG * 256 + 13;

    /**
     * broadcast page
     */
    public static final int FUNCTION_XIAOLABA_XINJIANXIAOLABA = PAGE_XIAOLABA * 256 + 1;
    /**
     * Broadcast codes are 13 * 256 + index, 3329 to 3343; BAOCUN_X (index 6) and BAOCUN (index 14)
     * are separate codes.
     */
    public static final int FUNCTION_XIAOLABA_QUMING = PAGE_XIAOLABA * 256 + 2;
    public static final int FUNCTION_XIAOLABA_BIANJIWENBEN = PAGE_XIAOLABA * 256 + 3;
    public static final int FUNCTION_XIAOLABA_XUANZEWENJIAN = PAGE_XIAOLABA * 256 + 4;
    public static final int FUNCTION_XIAOLABA_XUANZEMOBAN = PAGE_XIAOLABA * 256 + 5;
    public static final int FUNCTION_XIAOLABA_BAOCUN_X = PAGE_XIAOLABA * 256 + 6;
    public static final int FUNCTION_XIAOLABA_DIANBOXIAOLABA = PAGE_XIAOLABA * 256 + 7;
    public static final int FUNCTION_XIAOLABA_BOFANG_ZANTING = PAGE_XIAOLABA * 256 + 8;
    public static final int FUNCTION_XIAOLABA_SHANGYIGE = PAGE_XIAOLABA * 256 + 9;
    public static final int FUNCTION_XIAOLABA_XIAYIGE = PAGE_XIAOLABA * 256 + 10;
    public static final int FUNCTION_XIAOLABA_QIEHUANXUNHUANMOSHI = PAGE_XIAOLABA * 256 + 11;
    public static final int FUNCTION_XIAOLABA_CHAKANXIAOLABAXIANGQING = PAGE_XIAOLABA * 256 + 12;
    public static final int FUNCTION_XIAOLABA_BIANJIXIAOLABA = PAGE_XIAOLABA * 256 + 13;
    public static final int FUNCTION_XIAOLABA_BAOCUN = PAGE_XIAOLABA * 256 + 14;
    public static final int FUNCTION_XIAOLABA_SHANCHUXIAOLABA = PAGE_XIAOLABA * 256 + 15;

    /**
     * mission page
     */
    public static final int FUNCTION_RENWU_XINJIANRENWU = PAGE_RENWU * 256 + 1;
    /**
     * Mission codes are 14 * 256 + index, 3585 to 3597; BAOCUN_X is index 7 and BAOCUN is index
     * 13.
     */
    public static final int FUNCTION_RENWU_ZHONGFUTIANSHU = PAGE_RENWU * 256 + 2;
    public static final int FUNCTION_RENWU_BOFANGLIEBIAO = PAGE_RENWU * 256 + 3;
    public static final int FUNCTION_RENWU_CHUFAMOSHI = PAGE_RENWU * 256 + 4;
    public static final int FUNCTION_RENWU_TOUYINGYI = PAGE_RENWU * 256 + 5;
    public static final int FUNCTION_RENWU_BOBAOMOSHI = PAGE_RENWU * 256 + 6;
    public static final int FUNCTION_RENWU_BAOCUN_X = PAGE_RENWU * 256 + 7;
    public static final int FUNCTION_RENWU_CHAKANZUOTIANRENWU = PAGE_RENWU * 256 + 8;
    public static final int FUNCTION_RENWU_CHAKANJINTIANRENWU = PAGE_RENWU * 256 + 9;
    public static final int FUNCTION_RENWU_CHAKANMINGTIANRENWU = PAGE_RENWU * 256 + 10;
    public static final int FUNCTION_RENWU_CHAKANRENWUXIANGQING = PAGE_RENWU * 256 + 11;
    public static final int FUNCTION_RENWU_BIANJI = PAGE_RENWU * 256 + 12;
    public static final int FUNCTION_RENWU_BAOCUN = PAGE_RENWU * 256 + 13;

    /**
     * security guard page
     */
    public static final int FUNCTION_ANQUANJIA_BUFANGKAIGUAN = PAGE_ANQUANJIA * 256 + 1;
    /**
     * Security guard codes are 15 * 256 + index, 3841 to 3861 for indexes 1 to 21.
     */
    public static final int FUNCTION_ANQUANJIA_BIANJICELUE = PAGE_ANQUANJIA * 256 + 2;
    public static final int FUNCTION_ANQUANJIA_RUQINSHEZHI = PAGE_ANQUANJIA * 256 + 3;
    public static final int FUNCTION_ANQUANJIA_BAOCUNRUQINSHEZHI = PAGE_ANQUANJIA * 256 + 4;
    public static final int FUNCTION_ANQUANJIA_QUXIAORUQINSHEZHI = PAGE_ANQUANJIA * 256 + 5;
    public static final int FUNCTION_ANQUANJIA_YUEJIESHEZHI = PAGE_ANQUANJIA * 256 + 6;
    public static final int FUNCTION_ANQUANJIA_LIANGCEYUEJIE = PAGE_ANQUANJIA * 256 + 7;
    public static final int FUNCTION_ANQUANJIA_ZUOCEYUEJIE = PAGE_ANQUANJIA * 256 + 8;
    public static final int FUNCTION_ANQUANJIA_YOUCEYUEJIE = PAGE_ANQUANJIA * 256 + 9;
    public static final int FUNCTION_ANQUANJIA_BAOCUNYUEJIESHEZHI = PAGE_ANQUANJIA * 256 + 10;
    public static final int FUNCTION_ANQUANJIA_QUXIAOYUEJIESHEZHI = PAGE_ANQUANJIA * 256 + 11;
    public static final int FUNCTION_ANQUANJIA_ZHEDANGKAIQI = PAGE_ANQUANJIA * 256 + 12;
    public static final int FUNCTION_ANQUANJIA_ZHEDANGGUANBI = PAGE_ANQUANJIA * 256 + 13;
    public static final int FUNCTION_ANQUANJIA_FASONGBAOJINGXIAOXI = PAGE_ANQUANJIA * 256 + 14;
    public static final int FUNCTION_ANQUANJIA_JIATINGCHENGYUANBIANJI = PAGE_ANQUANJIA * 256 + 15;
    public static final int FUNCTION_ANQUANJIA_PAIZHAOCUNCHUZAIYUNFUWUQI = PAGE_ANQUANJIA * 256 + 16;
    public static final int FUNCTION_ANQUANJIA_PAIZHAOBUCUNCHUZAIYUNFUWUQI = PAGE_ANQUANJIA * 256 + 17;
    public static final int FUNCTION_ANQUANJIA_LUXIANGCUNCHUZAIYUNFUWUQI = PAGE_ANQUANJIA * 256 + 18;
    public static final int FUNCTION_ANQUANJIA_LUXIANGBUCUNCHUZAIYUNFUWUQI = PAGE_ANQUANJIA * 256 + 19;
    public static final int FUNCTION_ANQUANJIA_JINGDIKAIQI = PAGE_ANQUANJIA * 256 + 20;
    public static final int FUNCTION_ANQUANJIA_JINGDIGUANBI = PAGE_ANQUANJIA * 256 + 21;

    /**
     * device friends page
     */
    public static final int FUNCTION_SHEBEIHAOYOU_SOUSUO = PAGE_SHEBEIHAOYOU * 256 + 1;
    /**
     * Device friends codes are 16 * 256 + index, 4097 to 4102.
     */
    public static final int FUNCTION_SHEBEIHAOYOU_CHAKANSHEBEIHAOYOUXIANGQING = PAGE_SHEBEIHAOYOU * 256 + 2;
    public static final int FUNCTION_SHEBEIHAOYOU_CHAKANTOUXIANGDATU = PAGE_SHEBEIHAOYOU * 256 + 3;
    public static final int FUNCTION_SHEBEIHAOYOU_SHEZHIFENZU = PAGE_SHEBEIHAOYOU * 256 + 4;
    public static final int FUNCTION_SHEBEIHAOYOU_JIAHAOYOU = PAGE_SHEBEIHAOYOU * 256 + 5;
    public static final int FUNCTION_SHEBEIHAOYOU_FAXIAOXI = PAGE_SHEBEIHAOYOU * 256 + 6;

    /**
     * movie page
     */
    public static final int FUNCTION_DIANYING_DIANBODIANYING = PAGE_DIANYING * 256 + 1;
    /**
     * Movie codes are 17 * 256 + index, 4353 to 4360.
     */
    public static final int FUNCTION_DIANYING_GAIBIANBOFANGJINDU = PAGE_DIANYING * 256 + 2;
    public static final int FUNCTION_DIANYING_BOFAN_ZANTING = PAGE_DIANYING * 256 + 3;
    public static final int FUNCTION_DIANYING_SHANGYIGE = PAGE_DIANYING * 256 + 4;
    public static final int FUNCTION_DIANYING_XIAYIGE = PAGE_DIANYING * 256 + 5;
    public static final int FUNCTION_DIANYING_QIEHUANBOFANGMOSHI = PAGE_DIANYING * 256 + 6;
    public static final int FUNCTION_DIANYING_TINGZHITUICHU = PAGE_DIANYING * 256 + 7;
    public static final int FUNCTION_DIANYING_ZHONGXINSHUAXINSHUJU = PAGE_DIANYING * 256 + 8;

    /**
     * music page
     */
    public static final int FUNCTION_YINLE_DIANBOGEQU = PAGE_YINLE * 256 + 1;
    /**
     * Music codes are 18 * 256 + index, 4609 to 4616; the index for each action matches the movie
     * group, but the page part keeps the codes apart.
     */
    public static final int FUNCTION_YINLE_GAIBIANBOFANGJINDU = PAGE_YINLE * 256 + 2;
    public static final int FUNCTION_YINLE_BOFANG_ZANTING = PAGE_YINLE * 256 + 3;
    public static final int FUNCTION_YINLE_SHANGYIQU = PAGE_YINLE * 256 + 4;
    public static final int FUNCTION_YINLE_XIAYIQU = PAGE_YINLE * 256 + 5;
    public static final int FUNCTION_YINLE_QIEHUANBOFANGMOSHI = PAGE_YINLE * 256 + 6;
    public static final int FUNCTION_YINLE_TINGZHITUICHU = PAGE_YINLE * 256 + 7;
    public static final int FUNCTION_YINLE_ZHONGXINSHUAXINSHUJU = PAGE_YINLE * 256 + 8;

    /**
     * dance page
     */
    public static final int FUNCTION_WUDAO_DIANBOQUMU = PAGE_WUDAO * 256 + 1;
    /**
     * Dance codes are 19 * 256 + index, 4865 to 4871; this group has no play-mode switch, so
     * TINGZHITUICHU is index 6 here, while the movie and music groups use index 7 for it.
     */
    public static final int FUNCTION_WUDAO_GAIBIANBOFANGJINDU = PAGE_WUDAO * 256 + 2;
    public static final int FUNCTION_WUDAO_BOFANG_ZANTING = PAGE_WUDAO * 256 + 3;
    public static final int FUNCTION_WUDAO_SHANGYIGE = PAGE_WUDAO * 256 + 4;
    public static final int FUNCTION_WUDAO_XIAYIGE = PAGE_WUDAO * 256 + 5;
    public static final int FUNCTION_WUDAO_TINGZHITUICHU = PAGE_WUDAO * 256 + 6;
    public static final int FUNCTION_WUDAO_ZHONGXINSHUAXINSHUJU = PAGE_WUDAO * 256 + 7;

    /**
     * projector page
     */
    public static final int FUNCTION_TOUYINGYI_DAKAI_GUANBI = PAGE_TOUYINGYI * 256 + 1;
    /**
     * Projector codes are 20 * 256 + index, 5121 to 5128.
     */
    public static final int FUNCTION_TOUYINGYI_BOFANGDIANYINGSHIZIDONGDAKAI = PAGE_TOUYINGYI * 256 + 2;
    public static final int FUNCTION_TOUYINGYI_QIANGBIMOSHI = PAGE_TOUYINGYI * 256 + 3;
    public static final int FUNCTION_TOUYINGYI_TIANHUABANMOSHI = PAGE_TOUYINGYI * 256 + 4;
    public static final int FUNCTION_TOUYINGYI_JINGXIANGSHEZHI = PAGE_TOUYINGYI * 256 + 5;
    public static final int FUNCTION_TOUYINGYI_TIXINGJIAOZHENG = PAGE_TOUYINGYI * 256 + 6;
    public static final int FUNCTION_TOUYINGYI_TUXIANGSHEZHI = PAGE_TOUYINGYI * 256 + 7;
    public static final int FUNCTION_TOUYINGYI_ZHONGXINSHUAXINSHUJU = PAGE_TOUYINGYI * 256 + 8;

    /**
     * Codes for PAGE_GANYAZI are 21 * 256 + index, giving 5377 for KAIQI and 5378 for GUANBI.
     */
    public static final int FUNCTION_GANYAZI_KAIQI = PAGE_GANYAZI * 256 + 1;
    public static final int FUNCTION_GANYAZI_GUANBI = PAGE_GANYAZI * 256 + 2;

    /**
     * free walk page
     */
    public static final int FUNCTION_ZIYOUXINGZOU_KAIQI = PAGE_ZIYOUXINGZOU * 256 + 1;
    /**
     * Free walk codes are 22 * 256 + index, 5633 to 5636; the GUANBI variant (index 3) is declared
     * before the KAIQI variant (index 4).
     */
    public static final int FUNCTION_ZIYOUXINGZOU_GUANBI = PAGE_ZIYOUXINGZOU * 256 + 2;
    public static final int FUNCTION_ZIYOUXINGZOU_TONGBULUXIANGGUANBI = PAGE_ZIYOUXINGZOU * 256 + 3;
    public static final int FUNCTION_ZIYOUXINGZOU_TONGBULUXIANGKAIQI = PAGE_ZIYOUXINGZOU * 256 + 4;

    /**
     * charge page
     */
    public static final int FUNCTION_CHONGDIAN_QUCHONGDIAN = PAGE_CHONGDIAN * 256 + 1;
    /**
     * Charge codes are 23 * 256 + index, 5889 and 5890.
     */
    public static final int FUNCTION_CHONGDIAN_QUXIAOCHONGDIAN = PAGE_CHONGDIAN * 256 + 2;

    /**
     * Pending entries shared by every calling thread and drained by doWrite; the concurrent queue
     * lets addData and the drain loop run at the same time without the lock. Adding null throws
     * NullPointerException, as ConcurrentLinkedQueue rejects null elements, so addData(null) fails
     * before any flush is tried.
     */
    private ConcurrentLinkedQueue<Object> mDataCache = new ConcurrentLinkedQueue<Object>();
    /**
     * Threshold for doWrite(true): the flush starts only once the queue holds at least this many
     * entries. While a flush is in progress, calls return early, so the queue can grow past 20 and
     * the next flush takes all of it.
     */
    public static final int MAX_SIZE = 20;

    /**
     * True from the moment a flush claims the queue until its worker task finishes, success or
     * exception. Every doWrite call in that window returns without draining, doWrite(false)
     * included. It is volatile so the worker thread's reset is seen by the next caller.
     */
    private volatile boolean mIsRemoving = false;
    /**
     * Lock object for checking and setting mIsRemoving at the start of doWrite.
     */
    private Object mObject = new Object();

    /**
     * A single-thread executor runs the submitted write tasks one after another in submission
     * order on one worker thread.
     */
    private DACode() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * INSTANCE is created when Holder is first initialized, which happens on the first getInstance
     * call; class initialization runs once, so concurrent first calls get the same object.
     */
    private static class Holder {
        public static final DACode INSTANCE = new DACode();
    }

    /**
     * Returns the one shared instance; all callers share its queue, flag and executor.
     */
    public static DACode getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The log line shows the size before this entry is added. Example: with 19 queued it logs 19,
     * adds the 20th, and doWrite(true) then sees 20 >= MAX_SIZE and flushes all 20; at 18 queued
     * it logs 18, adds one, and doWrite returns because 19 < 20.
     */
    public void addData(Object obj) {
        LogUtils.e(null, "缓存开始 当前数据size=" + mDataCache.size());
        doRecord(obj);
        doWrite(true);
    }

    /**
     * Only queues the entry; writing is left to doWrite.
     */
    private void doRecord(Object obj) {
        mDataCache.add(obj);
    }

    /**
     * Flushes the cache to the database; with checkSize set, only once it holds MAX_SIZE entries.
     */
    public void doWrite(boolean checkSize) {
        // Holding the lock makes checking and setting the flag one step; without it, two threads
        // could both see false and both start a flush of the same queue.
        synchronized (mObject) {
            if (mIsRemoving) {
                return;
            }

            // With checkSize false the size test is skipped, so even an empty queue goes on and
            // submits a task that receives two empty lists.
            if (mDataCache.size() < MAX_SIZE && checkSize) {
                return;
            }
            LogUtils.e(null, "缓存开始写入数据库 当前数据size=" + mDataCache.size());
            // Set before the lock is released, so any caller that enters next sees a flush in
            // progress and returns.
            mIsRemoving = true;
        }
        // The calling thread fills this list before the task is submitted, and only the task reads
        // it afterwards; submitting to an executor makes everything done before the call visible
        // to the task that runs it.
        final LinkedList<Object> tempList = new LinkedList<>();
        Object item;
        // Takes entries off the shared queue one by one, so that the copied entries are not written
        // a second time by the next flush and entries added meanwhile stay queued.
        while ((item = mDataCache.poll()) != null) {
            tempList.add(item);
        }
        // Runs on the executor thread, so the database writes never block the thread that called
        // addData or doWrite.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Entries are split by type so each write helper gets a list of a single bean
                // type.
                LinkedList<FunctionBean> list = new LinkedList<>();
                LinkedList<ErrorBean> errList = new LinkedList<>();
                for (Object t : tempList) {
                    // Entries that are neither FunctionBean nor ErrorBean match neither branch and
                    // are discarded, as they are already off the queue.
                    if (t != null && t instanceof FunctionBean) {
                        list.add((FunctionBean) t);
                    } else if (t != null && t instanceof ErrorBean) {
                        errList.add((ErrorBean) t);
                    }
                }

                try {
                    // Function entries are written before error entries; if this call throws, the
                    // error write is skipped and the exception leaves the task, but the finally
                    // block still clears the flag.
                    DataStatisticsUtil.writeFunctionToDB(list);
                    DataStatisticsUtil.writeErrorToDB(errList);
                } finally {
                    // Cleared once both database writes have finished or one has thrown, which
                    // reopens doWrite for the next batch.
                    mIsRemoving = false;
                }
            }
        });
    }

    /**
     * Assigned once in the private constructor and used only by doWrite to run write tasks.
     */
    private ExecutorService mExecutor;
}
