/* Native side of com.drarotor.tcunative.NativeWrapper: Linux SocketCAN raw sockets. */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <net/if.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <linux/can.h>
#include <linux/can/raw.h>

JNIEXPORT jint JNICALL Java_com_drarotor_tcunative_NativeWrapper_socketcanOpen(JNIEnv *env, jobject obj,
		jstring name, jlongArray filterIds, jint filterCount, jint readTimeout, jint writeTimeout) {
	struct sockaddr_can addr = { .can_family = AF_CAN };
	struct can_filter filters[filterCount > 0 ? filterCount : 1];
	struct timeval rt = { readTimeout / 1000, readTimeout % 1000 * 1000 };
	struct timeval wt = { writeTimeout / 1000, writeTimeout % 1000 * 1000 };
	const char *ifname = (*env)->GetStringUTFChars(env, name, NULL);
	addr.can_ifindex = if_nametoindex(ifname);
	(*env)->ReleaseStringUTFChars(env, name, ifname);
	if (filterCount > 0) {
		jlong *ids = (*env)->GetLongArrayElements(env, filterIds, NULL);
		for (int i = 0; i < filterCount; i++) {
			filters[i].can_mask = (canid_t) (ids[i] >> 32);
			filters[i].can_id = (canid_t) ids[i];
		}
		(*env)->ReleaseLongArrayElements(env, filterIds, ids, JNI_ABORT);
	}
	int fd = socket(PF_CAN, SOCK_RAW, CAN_RAW);
	if (fd < 0) {
		return -1;
	}
	if (addr.can_ifindex == 0
			|| (filterCount > 0 && setsockopt(fd, SOL_CAN_RAW, CAN_RAW_FILTER, filters, filterCount * sizeof filters[0]) < 0)
			|| setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &rt, sizeof rt) < 0
			|| setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &wt, sizeof wt) < 0
			|| bind(fd, (struct sockaddr *) &addr, sizeof addr) < 0) {
		close(fd);
		return -1;
	}
	return fd;
}

JNIEXPORT void JNICALL Java_com_drarotor_tcunative_NativeWrapper_socketcanClose(JNIEnv *env, jobject obj, jint fd) {
	close(fd);
}

/* Takes id (4 bytes, little-endian), error, remote, extended, reserved, length, 8 data bytes. */
JNIEXPORT jint JNICALL Java_com_drarotor_tcunative_NativeWrapper_socketcanWrite(JNIEnv *env, jobject obj,
		jint fd, jbyteArray frame) {
	unsigned char b[17];
	struct can_frame f;
	(*env)->GetByteArrayRegion(env, frame, 0, sizeof b, (jbyte *) b);
	memset(&f, 0, sizeof f);
	f.can_id = (b[0] | b[1] << 8 | b[2] << 16 | (canid_t) b[3] << 24) & CAN_EFF_MASK;
	f.can_id |= (b[4] ? CAN_ERR_FLAG : 0) | (b[5] ? CAN_RTR_FLAG : 0) | (b[6] ? CAN_EFF_FLAG : 0);
	f.can_dlc = b[8];
	memcpy(f.data, b + 9, 8);
	return write(fd, &f, sizeof f) == sizeof f ? 0 : -1;
}

/* Gives status (0 for a frame), id without flags, error, remote, extended, reserved, length, data. */
JNIEXPORT jbyteArray JNICALL Java_com_drarotor_tcunative_NativeWrapper_socketcanRead(JNIEnv *env, jobject obj,
		jint fd) {
	unsigned char b[21] = { 0 };
	struct can_frame f;
	if (read(fd, &f, sizeof f) != sizeof f) {
		b[0] = 1;
	} else {
		for (int i = 0; i < 4; i++) {
			b[4 + i] = (f.can_id & CAN_EFF_MASK) >> (8 * i);
		}
		b[8] = (f.can_id & CAN_ERR_FLAG) != 0;
		b[9] = (f.can_id & CAN_RTR_FLAG) != 0;
		b[10] = (f.can_id & CAN_EFF_FLAG) != 0;
		b[12] = f.can_dlc;
		memcpy(b + 13, f.data, 8);
	}
	jbyteArray bytes = (*env)->NewByteArray(env, sizeof b);
	(*env)->SetByteArrayRegion(env, bytes, 0, sizeof b, (jbyte *) b);
	return bytes;
}
